/*
 * Maps one navigation route to the desktop Compose screen that renders it, building that screen's
 * view models and wiring its callbacks to navigation state shared with the caller. screenContent
 * branches on the route string. Most branches get their view models through viewModel { },
 * resolved either from the Koin global context or from factory helpers. Requests that cross
 * screens travel through caller-owned state: deepLink holds a pending detail to open,
 * solicitudCaja holds a sale to charge at the cash desk, and clienteSolicitado holds a client to
 * open. Jumps between screens use the irA lambda. When the target comes from a route string or an
 * optional feature, it is first looked up in visible, and the jump is dropped when the route is
 * absent.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.ui.common.components.estados.PendienteEscritorioView
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.parentTitle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.ui.ImprimirEtiquetaDesktop
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.desktop.configuracion.ConfiguracionDispositivoScreen
import com.gartadex.TiendaAppSaaS.desktop.configuracion.ProductoCatalogoAjustesScreen
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.GuardarArchivoEstadoCuenta
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.GuardarArchivoGastos
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.GuardarArchivoInventario
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.GuardarArchivoPrestamos
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.GuardarArchivoVentas
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.GuardarPdfAperturas
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.GuardarPdfFiscal
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.guardarPdfFinanciero
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionScreen
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.PantallaClienteScreen
import com.gartadex.TiendaAppSaaS.desktop.feature.perfil.PerfilDesktopScreen
import com.gartadex.TiendaAppSaaS.desktop.feature.perfil.PerfilRoutes
import com.gartadex.TiendaAppSaaS.desktop.impresion.ConfiguracionImpresoraScreen
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaScreen
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.feature.bodega.ui.BodegasScreen
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.CajasFisicasScreen
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClientesScreen
import com.gartadex.TiendaAppSaaS.feature.compra.ui.ComprasScreen
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosScreen
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion.ui.legal.LegalScreen
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui.ConsolidadoDiaScreen
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteosScreen
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.SegmentoUbicacionViewModel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionesScreen
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionesViewModel
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PanelAnaliticoScreen
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PanelAnaliticoViewModel
import com.gartadex.TiendaAppSaaS.feature.empleados.ui.EmpleadosScreen
import com.gartadex.TiendaAppSaaS.feature.empresa.ui.EmpresaScreen
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui.FuentesScreen
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosScreen
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioScreen
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.InventarioScreen
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.FacturasPendientesViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiFacturasViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.ui.PrestamosScreen
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosScreen
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.PropiedadesScreen
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedorViewModel
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedoresScreen
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui.ReporteClientesScreen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui.ReporteFiscalScreen
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.ReporteProductosScreen
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.TransferenciasScreen
import com.gartadex.TiendaAppSaaS.feature.usuarios.ui.UsuariosScreen
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasScreen
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.context.GlobalContext

/**
 * Desktop navigation graph: the screen of one visible route (registerScreens gives each visible
 * route its destination). Only destinations listed in `visible` are reachable through the
 * callbacks.
 */
@Composable
internal fun screenContent(
    s: Screen,
    sesionOwner: ViewModelStoreOwner,
    visible: List<Screen>,
    onAbrirNotificaciones: () -> Unit,
    irADestino: (Screen) -> Unit,
    alertasViewModel: InicioAlertasViewModel?,
    alertasInicio: Boolean,
    onColumnaAlertasCabe: (Boolean) -> Unit,
    deepLink: MutableStateFlow<PendingDeepLink?>,
    navController: NavHostController,
    solicitudCaja: MutableStateFlow<SolicitudCaja?>,
    onLogout: () -> Unit,
    puedeAbrirClientes: Boolean,
    clienteSolicitado: MutableState<Long?>,
    animatedScope: AnimatedContentScope,
    backStack: NavBackStackEntry,
) {
    // Una sola copia por destino: vuelve al inicio del grafo guardando y restaurando el estado.
    val irA: (Screen) -> Unit = { screen ->
        navController.navigate(screen.route) {
            launchSingleTop = true
            restoreState = true
            // Pops everything above the graph's start destination before pushing, so the stack
            // holds the start screen plus one. For example, from Inicio > Ventas, irA(Gastos)
            // leaves Inicio > Gastos with Ventas' state saved, and a later irA(Ventas) brings that
            // state back through restoreState.
            popUpTo(navController.graph.findStartDestination().id) {
                // Without saveState the popped screens' state would be discarded, and restoreState
                // would have nothing to bring back.
                saveState = true
            }
        }
    }

    // Branches compare route strings and the first match wins. Any route with no branch, visible
    // or not, reaches the pending view at the end.
    when (s.route) {
        Screen.Inicio.route -> {
            // viewModel { } runs the Koin lookup only when the current ViewModelStoreOwner has no
            // instance of that class yet. Later recompositions get the stored instance instead of
            // a new one.
            val inicio = viewModel { GlobalContext.get().get<InicioViewModel>() }
            val avisos = viewModel { GlobalContext.get().get<AvisosViewModel>() }
            val facturasPendientes = viewModel { GlobalContext.get().get<FacturasPendientesViewModel>() }
            val facturas = viewModel { GlobalContext.get().get<MiFacturasViewModel>() }
            // Producto mostrado en ficha inline; null si no hay ninguna abierta.
            var productoFicha by remember { mutableStateOf<Long?>(null) }
            // True only when the visible routes include Productos. It is recomputed from visible
            // on every recomposition and decides whether a product opens inline or as a deep link.
            val puedeVerProductos = visible.any { it.route == Screen.Productos.route }
            // The alerts view model is forwarded only when alertasInicio is set. With the flag off
            // the screen gets null, even when a view model was passed in.
            InicioScreen(
                vm = inicio,
                avisos = avisos,
                facturasPendientes = facturasPendientes,
                alertas = if (alertasInicio) alertasViewModel else null,
                onColumnaAlertasCabe = onColumnaAlertasCabe,
                productoFicha = productoFicha,
                fichaProducto = { id: Long -> FichaProductoDirecta("inicio-producto", id, "Inicio") { productoFicha = null } },
                onNavegar = { ruta: String ->
                    if (ruta == "notificaciones") {
                        // The notificaciones string goes to the caller's callback and is never
                        // matched against visible, so it works without a Screen of that route.
                        onAbrirNotificaciones()
                    } else {
                        // Solo se navega a rutas visibles para el usuario; el resto se ignora.
                        visible.firstOrNull { it.route == ruta }?.let { irA(it) }
                    }
                },
                onVerFacturas = { hayVencidas: Boolean ->
                    visible.firstOrNull { it.route == "perfil/mi-plan" }?.let { miPlan ->
                        facturas.verPendientesInline(hayVencidas)
                        // verPendientesInline is called on the facturas view model before
                        // navigating. When perfil/mi-plan is not a visible route, neither call
                        // happens.
                        irA(miPlan)
                    }
                },
                onAbrirProducto = { id: Long ->
                    // Sin acceso a productos, el producto queda pendiente como deep link.
                    if (puedeVerProductos) {
                        // Holding the id in productoFicha makes InicioScreen render fichaProducto
                        // for it. The close action of FichaProductoDirecta sets it back to null.
                        productoFicha = id
                    } else {
                        // Writes into the caller-owned deepLink flow, tagged PRODUCTO with this
                        // id. productoFicha stays unchanged, so no inline ficha opens on Inicio.
                        deepLink.value = PendingDeepLink("PRODUCTO", id)
                    }
                },
            )
        }

        Screen.Dashboard.route -> {
            val panel = viewModel { GlobalContext.get().get<PanelAnaliticoViewModel>() }
            val detalle = viewModel { GlobalContext.get().get<VentaDetalleViewModel>() }
            val gastos = viewModel { GlobalContext.get().get<GastosViewModel>() }
            // The back action returns to Inicio through irA, and PDF export is passed as the
            // guardarPdfFinanciero function reference.
            PanelAnaliticoScreen(panel, detalle, gastos, { irA(Screen.Inicio) }, ::guardarPdfFinanciero)
        }

        Screen.Gastos.route -> {
            val gastos = viewModel { GlobalContext.get().get<GastosViewModel>() }
            // consumoInterno comes from a factory that receives the initializer's CreationExtras
            // receiver (this). The create and resolve helpers further down use the same pattern.
            GastosScreen(
                viewModel = gastos,
                guardarArchivo = GuardarArchivoGastos(),
                consumoInterno = viewModel { createConsumoInternoViewModel(this) },
            )
            // Hands the shared deepLink flow, this route and the gastos view model to
            // AbrirDetalleDeLink, with selectGasto as the action applied to them.
            AbrirDetalleDeLink(deepLink, s.route, gastos, ::selectGasto)
        }

        Screen.Ventas.route -> {
            val ventas = viewModel { GlobalContext.get().get<VentasViewModel>() }
            val detalle = viewModel { GlobalContext.get().get<VentaDetalleViewModel>() }
            VentasScreen(
                viewModel = ventas,
                detalle = detalle,
                guardarArchivo = GuardarArchivoVentas(),
            )
            // The callback first marks the id open in the list view model, then opens it in the
            // detail view model, and ignores its third argument. For id 7 it calls
            // ventas.marcarAbierta(7), then detalle.abrir(7).
            AbrirDetalleDeLink(deepLink, s.route, detalle) { d, id, _ -> ventas.marcarAbierta(id); d.abrir(id) }
        }

        Screen.Cotizaciones.route -> {
            val cotizaciones = viewModel { GlobalContext.get().get<CotizacionesViewModel>() }
            val detalle = viewModel { GlobalContext.get().get<CotizacionDetalleViewModel>() }
            // Same two-step open as Ventas, applied to the quotations list and quotation detail
            // view models.
            AbrirDetalleDeLink(deepLink, s.route, detalle) { d, id, _ -> cotizaciones.marcarAbierta(id); d.abrir(id) }
            // Null when AperturaCaja is not a visible route, which makes irACaja null as well.
            val destinoCaja = visible.firstOrNull { it.route == Screen.AperturaCaja.route }
            CotizacionesScreen(
                viewModel = cotizaciones,
                detalle = detalle,
                guardarArchivo = ::exportarArchivoCotizaciones,
                // Cobro de la venta en caja: se deja la solicitud y se abre el destino.
                irACaja = destinoCaja?.let { destino ->
                    { ventaId: Long ->
                        solicitudCaja.value = SolicitudCaja(ventaId)
                        // solicitudCaja is written before navigating, so the request already sits
                        // in the shared flow when the AperturaCaja branch hands that flow to
                        // AperturaCajaRuta. For ventaId 42 the flow holds SolicitudCaja(42).
                        irA(destino)
                    }
                },
            )
        }

        Screen.Clientes.route -> {
            val clientes = viewModel { GlobalContext.get().get<ClienteViewModel>() }
            val segmentoUbicacionVm = viewModel { GlobalContext.get().get<SegmentoUbicacionViewModel>() }
            // A pending link selects the client by id, and the callback's third argument is
            // unused.
            AbrirDetalleDeLink(deepLink, s.route, clientes) { c, id, _ -> c.seleccionar(id) }
            // clienteSolicitado is passed in as its current value and cleared through
            // onClienteSolicitadoAbierto. The quotations slot receives visible, solicitudCaja and
            // irA, the same inputs the Cotizaciones route uses for its cash-desk handoff.
            ClientesScreen(
                viewModel = clientes,
                segmentos = segmentoUbicacionVm,
                guardarArchivo = ::exportarArchivoClientes,
                historialVentas = { clienteId, modifier -> ClienteVentasContent(clienteId, modifier) },
                estadoCuenta = { clienteId, modifier -> PanelesCliente.ClienteEstadoCuentaContent(clienteId, modifier) },
                cotizaciones = { clienteId, modifier ->
                    ClienteCotizacionesRoute(visible, solicitudCaja, irA, clienteId, modifier)
                },
                clienteSolicitado = clienteSolicitado.value,
                onClienteSolicitadoAbierto = { clienteSolicitado.value = null },
                volverAlOrigen = { clientes.cerrarPanel(); irA(Screen.CentroControlClientes) },
            )
        }

        Screen.Productos.route -> {
            // Each catalogue view model below has its own viewModel call. Each is built by a
            // resolve helper that receives the CreationExtras receiver.
            val productos = viewModel { resolveProductoViewModel(this) }
            AbrirDetalleDeLink(deepLink, s.route, productos, ::abrirProductoDesdeLink)
            ProductosScreen(
                viewModel = productos,
                archivosProducto = ::exportarArchivoProductos,
                rendimientoViewModel = viewModel { resolveProductoRendimientoViewModel(this) },
                departamentoViewModel = viewModel { resolveDepartamentoViewModel(this) },
                categoriaViewModel = viewModel { resolveCategoriaViewModel(this) },
                marcaViewModel = viewModel { resolveMarcaViewModel(this) },
                unidadMedidaViewModel = viewModel { resolveUnidadMedidaViewModel(this) },
                imprimirEtiqueta = { datos, onCerrar -> ImprimirEtiquetaDesktop(datos, onCerrar) },
            )
        }

        // Both view models are passed positionally: the Koin-resolved combos view model first,
        // then the unit-of-measure one.
        Screen.Combos.route -> CombosScreen(
            viewModel { GlobalContext.get().get<CombosViewModel>() },
            viewModel { resolveUnidadMedidaViewModel(this) },
        )

        // The purchase detail is a composable slot built by compraResumenPanel from the id, the
        // back action and the modifier.
        Screen.Proveedores.route -> ProveedoresScreen(
            viewModel = viewModel { GlobalContext.get().get<ProveedorViewModel>() },
            guardarArchivo = ::guardarArchivoProveedores,
            compraDetalle = { id, volver, m -> compraResumenPanel(id, volver, m) },
        )

        // Receives the same solicitudCaja flow that the Cotizaciones route and the client
        // quotations panel are given, plus the logout callback.
        Screen.AperturaCaja.route -> AperturaCajaRuta(solicitudCaja, onLogout)

        Screen.Facturacion.route -> {
            // Five separate view models, each built by its own create helper with the
            // CreationExtras receiver.
            FacturacionScreen(
                viewModel = viewModel { createFacturacionViewModel(this) },
                pago = viewModel { createPagoViewModel(this) },
                tracking = viewModel { createTrackingViewModel(this) },
                locales = viewModel { createVentasLocalesViewModel(this) },
                detalle = viewModel { createVentaDetalleViewModel(this) },
            )
        }

        Screen.Compras.route -> {
            // compraInitializer is called with no arguments, unlike the create helpers that
            // receive the CreationExtras receiver.
            val compras = viewModel { compraInitializer() }
            // Pending links for this route go to seleccionarCompra together with the compras view
            // model.
            AbrirDetalleDeLink(deepLink, s.route, compras, ::seleccionarCompra)
            ComprasScreen(
                viewModel = compras,
                guardarArchivo = ::exportarArchivoCompras,
                fichaProducto = { productoId, onBack -> FichaCompraProducto(productoId, onBack) },
            )
        }

        Screen.CentroControlClientes.route -> {
            // abrirCliente is null when puedeAbrirClientes is false. Otherwise a chosen id goes to
            // onClienteSelected together with irA and the caller-owned clienteSolicitado.
            ReporteClientesScreen(
                viewModel = viewModel { createReporteClientesViewModel(this) },
                abrirCliente = if (puedeAbrirClientes) { id -> onClienteSelected(irA, clienteSolicitado, id) } else null,
            )
        }

        Screen.CentroControlProductos.route -> {
            // The report screen gets its save action as the guardarReporteProducto function
            // reference.
            ReporteProductosScreen(viewModel { createReporteProductosViewModel(this) }, ::guardarReporteProducto)
        }

        Screen.CentroControlFiscal.route -> {
            // The sale detail here is built by createVentaDetalleViewModelAlt, not by the
            // createVentaDetalleViewModel helper that Facturacion uses.
            ReporteFiscalScreen(
                viewModel = viewModel { createReporteFiscalViewModel(this) },
                guardarPdf = GuardarPdfFiscal(),
                ventaDetalle = viewModel { createVentaDetalleViewModelAlt(this) },
            )
        }

        Screen.CentroControlCaja.route -> {
            // The daily consolidation screen gets its PDF saver as the guardarConsolidadoPdf
            // function reference.
            ConsolidadoDiaScreen(viewModel { createConsolidadoDiaViewModel(this) }, ::guardarConsolidadoPdf)
        }

        Screen.FuentesDinero.route -> {
            val fuentes = viewModel { createFuentesViewModel(this) }
            // Pending links for this route go to selectFuente. crearCajaFisica is a composable
            // slot built by fuentesCrearCajaPanel from its four arguments.
            AbrirDetalleDeLink(deepLink, s.route, fuentes, ::selectFuente)
            FuentesScreen(
                viewModel = fuentes,
                guardarArchivo = GuardarArchivoEstadoCuenta(),
                crearCajaFisica = { fuenteId, onCerrar, onCreada, modifier ->
                    fuentesCrearCajaPanel(fuenteId, onCerrar, onCreada, modifier)
                },
            )
        }

        Screen.EstacionesCobro.route -> {
            val estaciones = viewModel { cajasFisicasViewModel() }
            // Same deep-link wiring as the other detail routes, with seleccionarCajaFisica as the
            // action on the estaciones view model.
            AbrirDetalleDeLink(deepLink, s.route, estaciones, ::seleccionarCajaFisica)
            CajasFisicasScreen(estaciones, GuardarPdfAperturas())
        }

        Screen.StockInventario.route -> {
            InventarioScreen(viewModel { createInventarioViewModel(this) }, GuardarArchivoInventario())
        }

        Screen.Bodegas.route -> BodegasScreen(viewModel { createBodegasViewModel(this) })

        Screen.Transferencias.route -> {
            val transferencias = viewModel { createTransferenciasViewModel(this) }
            // Pending links select a transfer through selectTransferencia before the screen is
            // composed.
            AbrirDetalleDeLink(deepLink, s.route, transferencias, ::selectTransferencia)
            TransferenciasScreen(transferencias)
        }

        Screen.Conteos.route -> {
            val conteos = viewModel { createConteosViewModel(this) }
            // Pending links select a count through selectConteo before the screen is composed.
            AbrirDetalleDeLink(deepLink, s.route, conteos, ::selectConteo)
            ConteosScreen(conteos)
        }

        Screen.Prestamos.route -> {
            PrestamosScreen(viewModel { createPrestamosViewModel(this) }, GuardarArchivoPrestamos())
        }

        Screen.Empleados.route -> EmpleadosScreen(viewModel { empleadosViewModel() })

        Screen.Usuarios.route -> {
            UsuariosScreen(
                viewModel = viewModel { usuariosViewModel() },
                gestionPermisos = viewModel { gestionPermisosViewModel() },
                notificaciones = viewModel { usuarioNotificacionesViewModel() },
                disenadorCredencial = { datos, onCerrar -> credencialDisenadorPanel(datos, onCerrar) },
            )
        }

        // Matches the RUTA_EMPRESA constant rather than a Screen route. The module list is built
        // by empresaModulos from sesionOwner, which is passed explicitly.
        RUTA_EMPRESA -> EmpresaScreen(viewModel { empresaViewModel() }, empresaModulos(sesionOwner))

        in PerfilRoutes.todas -> {
            // Matches any route in PerfilRoutes.todas and shows the same PerfilDesktopScreen with
            // that route and the session owner. Its route-string jumps go through navigateToRoute
            // with visible and irA.
            PerfilDesktopScreen(
                ruta = s.route,
                sesion = sesionOwner,
                onIrA = { ruta -> navigateToRoute(visible, irA, ruta) },
            )
        }

        "configuracion/dispositivo" -> ConfiguracionDispositivoScreen(viewModel { configuracionDispositivoViewModel() })

        "configuracion/catalogo-productos" -> {
            // These configuracion branches match literal strings. Each must equal its Screen's
            // route exactly, or that screen falls through to the pending view.
            ProductoCatalogoAjustesScreen(viewModel { productoCatalogoAjustesViewModel() })
        }

        "configuracion/propiedades" -> PropiedadesScreen(viewModel { propiedadProductoViewModel() })

        "configuracion/impresora-termica" -> {
            ConfiguracionImpresoraScreen(viewModel { configuracionImpresoraViewModel() })
        }

        "configuracion/pantalla-cliente" -> PantallaClienteScreen(viewModel { pantallaClienteViewModel() })

        "configuracion/legal" -> LegalScreen()

        // Entradas próximamente o sin pantalla en escritorio: el aviso de pendiente.
        else -> PendienteEscritorioView(titulo = s.title, grupo = desktopNavigationMenu.parentTitle(s.route))
    }
}
