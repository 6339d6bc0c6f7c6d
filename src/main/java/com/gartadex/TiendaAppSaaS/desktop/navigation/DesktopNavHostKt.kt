package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteViewModel
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.SegmentoUbicacionViewModel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionesViewModel
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PanelAnaliticoViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.FacturasPendientesViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiFacturasViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.context.GlobalContext

/**
 * Desktop navigation graph. Only destinations listed in `visible` are reachable through the
 * callbacks, except Gastos, which navigates to any route it is given.
 */
@Composable
fun DesktopNavHost(
    navController: NavHostController,
    visible: List<Screen>,
    initialScreen: Screen,
    onLogout: () -> Unit,
    onAbrirNotificaciones: () -> Unit,
    deepLink: MutableStateFlow<PendingDeepLink?>,
    solicitudCaja: MutableStateFlow<SolicitudCaja?>,
    alertasInicio: Boolean = false,
    alertasViewModel: InicioAlertasViewModel? = null,
    onColumnaAlertasCabe: (Boolean) -> Unit = {},
) {
    // Una sola copia por destino: vuelve al inicio del grafo guardando y restaurando el estado.
    val irA: (Screen) -> Unit = { screen ->
        navController.navigate(screen.route) {
            launchSingleTop = true
            restoreState = true
            // Popping to the start destination keeps the back stack shallow, so switching sections
            // never piles up entries. saveState and restoreState bring each section back as it was
            // left.
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
        }
    }

    NavHost(
        navController = navController,
        startDestination = initialScreen.route,
        modifier = Modifier.fillMaxSize(),
    ) {
        composable(Screen.Inicio.route) {
            // Each composable destination is its own ViewModelStoreOwner, so the Koin lookup runs
            // once per back stack entry. Destinations that ask for the same type, such as
            // VentaDetalleViewModel in Analitico and Ventas, get separate instances.
            val inicio = viewModel { GlobalContext.get().get<InicioViewModel>() }
            val avisos = viewModel { GlobalContext.get().get<AvisosViewModel>() }
            val facturasPendientes = viewModel { GlobalContext.get().get<FacturasPendientesViewModel>() }
            val facturas = viewModel { GlobalContext.get().get<MiFacturasViewModel>() }
            // Producto mostrado en ficha inline; null si no hay ninguna abierta.
            var productoFicha by remember { mutableStateOf<Long?>(null) }
            // Checked against the current `visible` list on each composition, so it follows
            // permission changes.
            val puedeVerProductos = visible.any { it.route == Screen.Productos.route }
            InicioScreen(
                vm = inicio,
                avisos = avisos,
                facturasPendientes = facturasPendientes,
                alertas = if (alertasInicio) alertasViewModel else null,
                onColumnaAlertasCabe = onColumnaAlertasCabe,
                productoFicha = productoFicha,
                onNavegar = { ruta ->
                    if (ruta == "notificaciones") {
                        // Notifications are not a destination in this graph. The caller opens
                        // them.
                        onAbrirNotificaciones()
                    } else {
                        // Solo se navega a rutas visibles para el usuario; el resto se ignora.
                        visible.firstOrNull { it.route == ruta }?.let { irA(it) }
                    }
                },
                onVerFacturas = { hayVencidas ->
                    visible.firstOrNull { it.route == "perfil/mi-plan" }?.let { miPlan ->
                        facturas.verPendientesInline(hayVencidas)
                        // The inline pending mode is set before navigating, so Mi plan opens
                        // already showing it.
                        irA(miPlan)
                    }
                },
                onAbrirProducto = { id ->
                    // Sin acceso a productos, el producto queda pendiente como deep link.
                    if (puedeVerProductos) {
                        productoFicha = id
                    } else {
                        // The id is left in the shared flow for whichever screen collects deep
                        // links.
                        deepLink.value = PendingDeepLink("PRODUCTO", id)
                    }
                },
            )
        }

        composable(Screen.Analitico.route) {
            val panel = viewModel { GlobalContext.get().get<PanelAnaliticoViewModel>() }
            val detalle = viewModel { GlobalContext.get().get<VentaDetalleViewModel>() }
            PanelAnaliticoScreen(vm = panel, detalle = detalle)
        }

        composable(Screen.Gastos.route) {
            val gastos = viewModel { GlobalContext.get().get<GastosViewModel>() }
            GastosScreen(
                vm = gastos,
                onNavegar = { ruta ->
                    navController.navigate(ruta) {
                        // Unlike irA, there is no popUpTo or state restore here, so each call
                        // pushes onto the back stack.
                        launchSingleTop = true
                    }
                },
            )
        }

        composable(Screen.Ventas.route) {
            val ventas = viewModel { GlobalContext.get().get<VentasViewModel>() }
            val detalle = viewModel { GlobalContext.get().get<VentaDetalleViewModel>() }
            VentasScreen(
                vm = ventas,
                detalle = detalle,
                deepLink = deepLink,
                onDeepLink = { id, _ -> detalle.abrir(id) },
            )
        }

        composable(Screen.Cotizaciones.route) {
            val cotizaciones = viewModel { GlobalContext.get().get<CotizacionesViewModel>() }
            val detalle = viewModel { GlobalContext.get().get<CotizacionDetalleViewModel>() }
            val destinoCaja = visible.firstOrNull { it.route == Screen.Caja.route }
            CotizacionesScreen(
                vm = cotizaciones,
                detalle = detalle,
                deepLink = deepLink,
                onDeepLink = { id, _ ->
                    cotizaciones.marcarAbierta(id)
                    detalle.abrir(id)
                },
                // Cobro de la venta en caja: se deja la solicitud y se abre el destino.
                onCobrar = destinoCaja?.let { destino ->
                    { ventaId: Long ->
                        solicitudCaja.value = SolicitudCaja(ventaId)
                        // The request is stored before navigating. The StateFlow keeps it until
                        // Caja reads it.
                        irA(destino)
                    }
                },
            )
        }

        composable(Screen.Clientes.route) {
            val clientes = viewModel { GlobalContext.get().get<ClienteViewModel>() }
            val segmentoUbicacionVm = viewModel { GlobalContext.get().get<SegmentoUbicacionViewModel>() }
            ClientesScreen(
                vm = clientes,
                segmentoUbicacionVm = segmentoUbicacionVm,
                deepLink = deepLink,
                onDeepLink = { id, _ -> clientes.seleccionar(id) },
            )
        }

        composable(Screen.CotizacionDetalle.route) {
            // This is a separate instance from the one in Cotizaciones, so marcarAbierta state
            // there is not shared here.
            val cotizaciones = viewModel { GlobalContext.get().get<CotizacionesViewModel>() }
            val detalle = viewModel { GlobalContext.get().get<CotizacionDetalleViewModel>() }
            val destinoCaja = visible.firstOrNull { it.route == Screen.Caja.route }
            CotizacionDetalleScreen(
                vm = cotizaciones,
                detalle = detalle,
                onCobrar = destinoCaja?.let { destino ->
                    { ventaId: Long ->
                        solicitudCaja.value = SolicitudCaja(ventaId)
                        irA(destino)
                    }
                },
            )
        }
    }
}
