/*
 * Builds the desktop shell with Compose navigation. The session-level DesktopNavigation installs a
 * ViewModelStoreOwner that is replaced whenever the session id or the list of allowed routes
 * changes. The second DesktopNavigation lays out the sidebar content, the tool rail and the
 * stacked overlays. DesktopNavHost registers one route per visible screen. Screens pass requests
 * to each other through shared holders: a MutableStateFlow of PendingDeepLink, a MutableStateFlow
 * of SolicitudCaja and a MutableState with a requested client id. View models are resolved from
 * the Koin root context inside viewModel initializers, so the store owner sets their lifetime and
 * the key decides which callers share an instance.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.ui.ImprimirEtiquetaDesktop
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.gartadex.TiendaAppSaaS.AppContent
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.FotoPerfilLocal
import com.gartadex.TiendaAppSaaS.core.imagen.nombreArchivoFoto
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.JwtClaims
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.desktop.configuracion.ConfiguracionDispositivoViewModel
import com.gartadex.TiendaAppSaaS.desktop.configuracion.ProductoCatalogoAjustesViewModel
import com.gartadex.TiendaAppSaaS.desktop.core.sonido.PreferenciasSonido
import com.gartadex.TiendaAppSaaS.desktop.core.tema.PreferenciaTema
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaHistorialViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalSeccion
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui.CredencialDisenadorDialog
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui.CredencialDisenadorViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.empresa.VistaPreviaTicketEmpresa
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.TrackingViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.VentasLocalesViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.PantallaClienteViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui.PosGastoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.imagenes.DescargaImagenesCatalogo
import com.gartadex.TiendaAppSaaS.desktop.impresion.ConfiguracionImpresoraViewModel
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.ImpresoraTicketsDesktop
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.CerrarCajaPanel
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.CortinaAvisos
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.accionesDe
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppOverlay
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppViewModel
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.desenfoqueBloqueo
import com.gartadex.TiendaAppSaaS.feature.bodega.ui.BodegasViewModel
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.CajaFisicaFormPanelHost
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.CajasFisicasViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraDetallePanel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasViewModel
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui.ConsolidadoDiaViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteosViewModel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionesScreen
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionesViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.feature.empleados.ui.EmpleadosViewModel
import com.gartadex.TiendaAppSaaS.feature.empresa.ui.EmpresaViewModel
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui.FelActivacionViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui.FuentesViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastoDetallePanel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioAdminAvisoBanner
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioBloqueoOverlay
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioServicioViewModel
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioTurnoAvisoBanner
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.ANCHO_CORTINA_ALERTAS
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.AlertaInicio
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.CortinaAlertas
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.DetalleAlertaOverlay
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.InventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.FacturasPendientesViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiFacturasViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiPlanContent
import com.gartadex.TiendaAppSaaS.feature.empresa.ui.EmpresaModulos
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiPlanViewModel
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionInboxViewModel
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionesDialog
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionesPopover
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario.UsuarioNotificacionesViewModel
import com.gartadex.TiendaAppSaaS.feature.perfil.ui.PerfilViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.ui.PrestamosViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosScreen
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.CategoriaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui.DepartamentoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.MarcaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.PropiedadProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedorViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui.ReporteClientesViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui.ReporteFiscalViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.ReporteProductosViewModel
import com.gartadex.TiendaAppSaaS.feature.roles.ui.GestionPermisosViewModel
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.TransferenciasViewModel
import com.gartadex.TiendaAppSaaS.feature.usuarios.ui.UsuariosViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.appOverlapEnd
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.SidebarNotificaciones
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.NavigationMenuSection
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.destinations
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.context.GlobalContext

/**
 * Panel de resumen de un gasto: selecciona el gasto [id] en el `GastosViewModel`
 * asociado a la key "caja-resumen-gasto" y muestra su detalle.
 */
@Composable
internal fun gastoResumenPanel(id: Long, onCerrar: () -> Unit, mod: Modifier) {
    // viewModel looks up this key in the current LocalViewModelStoreOwner, and the initializer
    // only runs when no instance is stored yet. Every panel shown under the same owner therefore
    // shares one GastosViewModel, and a new id only reselects inside it.
    val gastos: GastosViewModel = viewModel<GastosViewModel>(key = "caja-resumen-gasto") {
        createGastosViewModel(this)
    }
    // The effect is keyed on id. When the panel recomposes with another id, the previous effect is
    // cancelled and the new gasto is selected. Recompositions with the same id do not reselect.
    LaunchedEffect(id) { gastos.seleccionar(id) }
    GastoDetallePanel(gastos = gastos, onCerrar = onCerrar, modifier = mod)
}

/**
 * Panel de resumen de una compra: selecciona la compra [id] en el `CompraViewModel`
 * asociado a la key "caja-resumen-compra" y muestra su detalle.
 */
@Composable
internal fun compraResumenPanel(id: Long, onCerrar: () -> Unit, mod: Modifier) {
    // This follows the same pattern as the gasto panel. The key "caja-resumen-compra" keeps one
    // CompraViewModel per owner, separate from any CompraViewModel stored under a different key.
    val compra: CompraViewModel = viewModel<CompraViewModel>(key = "caja-resumen-compra") {
        compraViewModelInitializer(this)
    }
    LaunchedEffect(id) { compra.seleccionar(id) }
    CompraDetallePanel(compra = compra, onCerrar = onCerrar, modifier = mod)
}

// Los ViewModels se obtienen del scope raíz de Koin.
private fun compraViewModelInitializer(extras: CreationExtras): CompraViewModel =
    GlobalContext.get().get<CompraViewModel>()

/**
 * Koin get throws when no definition is registered for the type, so this initializer fails instead
 * of returning null. viewModel only invokes it when the store lacks the key.
 */
internal fun posGastoViewModelInitializer(extras: CreationExtras): PosGastoViewModel =
    GlobalContext.get().get<PosGastoViewModel>()

/**
 * This is resolved like the other initializers. Whether Koin hands out a fresh or a shared
 * instance depends on how the type is defined in its module.
 */
internal fun consumoInternoViewModelInitializer(extras: CreationExtras): ConsumoInternoViewModel =
    GlobalContext.get().get<ConsumoInternoViewModel>()

// Ignora el id registrado y solo avisa del registro.
internal fun onRegistradoHandler(onRegistrado: () -> Unit, it: Long) {
    onRegistrado()
}

/**
 * Opens the create form for a physical cash register, preset to a money source, and calls onCreada
 * for each station the view model reports as created. The view model lives under the key
 * "fuentes-crear-caja", so reopening the panel under the same owner reuses the same instance.
 */
@Composable
fun fuentesCrearCajaPanel(
    fuenteId: Long,
    onCerrar: () -> Unit,
    onCreada: () -> Unit,
    modifier: Modifier,
) {
    val cajas: CajasFisicasViewModel = viewModel(
        key = "fuentes-crear-caja",
        initializer = { cajasFisicasViewModel() },
    )
    // abrirCrear runs each time the panel enters composition and again whenever fuenteId changes
    // while the panel stays shown.
    LaunchedEffect(fuenteId) {
        cajas.abrirCrear(fuenteId)
    }
    // Wrapping onCreada stops the collector below from restarting when the caller passes a new
    // lambda on each recomposition. The collector always calls the latest lambda.
    val onCreadaActual by rememberUpdatedState(onCreada)
    // The effect is keyed only on the view model instance, so collection of estacionCreada starts
    // once per instance. It is cancelled when the panel leaves composition, and each emitted value
    // triggers exactly one onCreada call.
    LaunchedEffect(cajas) {
        cajas.estacionCreada.collect { onCreadaActual() }
    }
    CajaFisicaFormPanelHost(cajas, modifier, onCerrar)
}

private fun createCredencialDisenadorViewModel(extras: CreationExtras): CredencialDisenadorViewModel =
    GlobalContext.get().get()

/**
 * Shows the credential designer dialog for the given base data. The designer view model is stored
 * under the key "credencial-disenador", so state held in it survives closing and reopening the
 * dialog while the same store owner lives.
 */
@Composable
fun credencialDisenadorPanel(datos: CredencialDatosBase, onCerrar: () -> Unit) {
    val disenador: CredencialDisenadorViewModel = viewModel(
        key = "credencial-disenador",
        initializer = { createCredencialDisenadorViewModel(this) },
    )
    CredencialDisenadorDialog(disenador, datos, onCerrar)
}

/**
 * This is the session-level entry point. It reads permissions, roles, inventory level and user
 * info from SessionManager and derives the menu from them. Every view model created below is
 * scoped to a store that lives only while the session id and the route list stay the same.
 */
@Composable
fun DesktopNavigation(
    sessionManager: SessionManager,
    nombreUsuario: String,
    onLogout: () -> Unit,
    isLoggingOut: Boolean,
    initialScreen: Screen? = Screen.Inicio,
    onCambiarEmpresa: ((String) -> Unit)? = null,
    rutaInicial: String? = null
) {
    // The State objects themselves are passed on, not their current values, so the helpers and
    // children read the value at the moment they use it.
    val permisosState = sessionManager.permisos.collectAsState()
    val userInfoState = sessionManager.userInfo.collectAsState()
    val rolesState = sessionManager.roles.collectAsState()
    val nivelInventarioState = sessionManager.nivelInventario.collectAsState()

    val permisos = desktopNavigationPermisos(permisosState)
    val roles = desktopNavigationRoles(rolesState)
    val nivelInventario = desktopNavigationNivelInventario(nivelInventarioState)
    // The menu is only recomputed when permissions, roles or inventory level change. navItems
    // depends on it, so the route list used as a key below follows the same changes.
    val menuSections = remember(permisos, roles, nivelInventario) {
        desktopMenuForPermissions(
            permisos = permisos,
            roles = roles,
            nivel = nivelInventario
        )
    }
    val navItems = remember(menuSections) { menuSections.destinations() }
    val puedeCambiarEmpresa by sessionManager.puedeCambiarEmpresa.collectAsState()
    // This is null when there is no user info, and null is itself a valid key value. Moving from
    // no user to a logged-in session therefore changes the key from null to the new session id.
    val sessionId = desktopNavigationUserInfo(userInfoState)?.sessionId

    // A new session or a changed set of routes starts a fresh ViewModel scope.
    key(sessionId, navItems.map { it.route }) {
        // The owner is created inside the key group, so each distinct pair of session id and route
        // list gets a new ViewModelStoreOwner. For example, a permission change that adds one
        // route produces a fresh store and fresh view models.
        val owner = remember {
            object : ViewModelStoreOwner {
                override val viewModelStore = ViewModelStore()
            }
        }
        // When the key changes or the navigation leaves composition, the old group is disposed.
        // Clearing its store calls onCleared on every view model it holds, so no instance from the
        // previous session carries into the next.
        DisposableEffect(owner) {
            onDispose { owner.viewModelStore.clear() }
        }

        // Every viewModel call below without an explicit owner resolves against this store, unless
        // a navigation back stack entry provides a closer owner.
        CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
            desktopNavigationContent(
                navItems = navItems,
                permisosState = permisosState,
                initialScreen = initialScreen,
                rutaInicial = rutaInicial,
                userInfoState = userInfoState,
                onLogout = onLogout,
                nombreUsuario = nombreUsuario,
                isLoggingOut = isLoggingOut,
                onCambiarEmpresa = onCambiarEmpresa,
                menuSections = menuSections,
                puedeCambiarEmpresa = puedeCambiarEmpresa
            )
        }
    }
}

/**
 * This is the same text as the key of the pending-invoices view model in DesktopNavigation. Keys
 * are compared as strings within one store, so matching values share the instance.
 */
private const val FACTURAS_PENDIENTES_KEY = "facturas-pendientes"

/**
 * This matches the key used for the start-screen alerts view model in DesktopNavigation.
 */
private const val INICIO_ALERTAS_KEY = "inicio-alertas"

/**
 * This matches the key used for the session notices view model in DesktopNavigation.
 */
private const val AVISOS_SESION_KEY = "avisos-sesion"

/**
 * Grafo de navegación del escritorio. Arranca en [initialScreen] si está entre las
 * pantallas visibles; si no, en la primera visible. Sin pantallas visibles no dibuja nada.
 */
@Composable
fun DesktopNavHost(
    navController: NavHostController,
    visible: List<Screen>,
    initialScreen: Screen = Screen.Inicio,
    onLogout: () -> Unit = {},
    onAbrirNotificaciones: () -> Unit = {},
    deepLink: MutableStateFlow<PendingDeepLink?> = remember { MutableStateFlow(null) },
    solicitudCaja: MutableStateFlow<SolicitudCaja?> = remember { MutableStateFlow(null) },
    alertasInicio: Boolean = true,
    alertasViewModel: InicioAlertasViewModel? = null,
    onColumnaAlertasCabe: (Boolean) -> Unit = {},
) {
    // checkNotNull throws IllegalStateException when no owner is provided. The owner captured here
    // is the session store, which is passed to routes that must keep view models beyond a single
    // back stack entry.
    val sesionOwner = checkNotNull(LocalViewModelStoreOwner.current)
    // Example: with visible = [Ventas, Inicio] and initialScreen Inicio, the graph starts at
    // Inicio. With initialScreen Clientes it starts at Ventas. An empty list returns before
    // NavHost is composed.
    val start = visible.firstOrNull { it.route == initialScreen.route } ?: visible.firstOrNull() ?: return

    // The lambda is remembered per controller, so routes receive a stable reference.
    // launchSingleTop keeps a repeated tap on the current screen from pushing a second copy of it.
    val irA: (Screen) -> Unit = remember(navController) {
        { screen: Screen -> navController.navigate(screen.route) { launchSingleTop = true } }
    }

    // Holds a client id requested from another screen. onClienteSelected writes it just before
    // navigating to Clientes, and it is handed to every route through registerScreens.
    val clienteSolicitado = remember { mutableStateOf<Long?>(null) }
    // Tells the routes whether Clientes is registered in this graph. Navigating to an unregistered
    // route would throw.
    val puedeAbrirClientes = visible.any { it.route == Screen.Clientes.route }

    // startDestination must be one of the routes registered below, which always holds because
    // start is taken from visible.
    NavHost(navController = navController, startDestination = start.route) {
        registerScreens(visible, sesionOwner, onAbrirNotificaciones, irA, alertasViewModel, alertasInicio, onColumnaAlertasCabe, deepLink, navController, solicitudCaja, onLogout, puedeAbrirClientes, clienteSolicitado)
    }
}

// Opens a product's detail screen directly; every view model is keyed by [clave]
// so each opened detail keeps its own instances.
@Composable
internal fun FichaProductoDirecta(
    clave: String,
    productoId: Long,
    migaVolver: String,
    onVolver: () -> Unit,
) {
    // With clave "compra-producto" the keys become "compra-producto",
    // "compra-producto-rendimiento", "compra-producto-departamentos" and so on. Callers with
    // different clave values never share instances, while one caller that reopens the screen gets
    // its previous instances back.
    val vm = viewModel(key = clave) {
        getKoinInstance<ProductoViewModel>()
    }
    val vmRendimiento = viewModel(key = "$clave-rendimiento") {
        getKoinInstance<ProductoRendimientoViewModel>()
    }
    val vmDepartamento = viewModel(key = "$clave-departamentos") {
        getKoinInstance<DepartamentoViewModel>()
    }
    val vmCategoria = viewModel(key = "$clave-categorias") {
        getKoinInstance<CategoriaViewModel>()
    }
    val vmMarca = viewModel(key = "$clave-marcas") {
        getKoinInstance<MarcaViewModel>()
    }
    val vmUnidadMedida = viewModel(key = "$clave-unidades") {
        getKoinInstance<UnidadMedidaViewModel>()
    }
    // The ficha stays until the product's detail, once open, is closed (its breadcrumb): then onVolver.
    // archivosProducto always answers false here.
    val detalleAbierto = vm.uiState.collectAsState().value.detalleCompletoId != null
    // This resets to false whenever productoId changes, so a new product must open its own detail
    // before closing that detail can trigger onVolver.
    var abierto by remember(productoId) { mutableStateOf(false) }
    // Trace: on entry the detail is closed and abierto is false, so nothing happens. Once
    // ProductosScreen opens productoIdAbrir, detalleAbierto turns true and abierto becomes true.
    // When the user closes the detail, detalleAbierto turns false while abierto is true, so
    // onVolver runs.
    LaunchedEffect(detalleAbierto) { if (detalleAbierto) abierto = true else if (abierto) onVolver() }
    ProductosScreen(
        viewModel = vm,
        archivosProducto = { false },
        rendimientoViewModel = vmRendimiento,
        departamentoViewModel = vmDepartamento,
        categoriaViewModel = vmCategoria,
        marcaViewModel = vmMarca,
        unidadMedidaViewModel = vmUnidadMedida,
        productoIdAbrir = productoId,
        migaVolver = migaVolver,
        imprimirEtiqueta = { datos, onCerrar -> ImprimirEtiquetaDesktop(datos, onCerrar) },
    ) { }
}

/** Libera los ViewModels del owner de la navegación al salir de la composición. */
private fun DisposableEffectScope.desktopNavigationDispose(owner: ViewModelStoreOwner): DisposableEffectResult =
    onDispose {
        // Clearing the store calls onCleared on each view model it holds. Only pass an owner whose
        // lifetime ends together with this effect.
        owner.viewModelStore.clear()
    }

private fun getClienteSolicitado(clienteSolicitado: MutableState<Long?>): Long? = clienteSolicitado.value

private fun setClienteSolicitado(clienteSolicitado: MutableState<Long?>, value: Long?) {
    clienteSolicitado.value = value
}

// Los ViewModels de la navegación se resuelven desde el root scope de Koin.
private fun CreationExtras.provideFacturasPendientesViewModel(): FacturasPendientesViewModel =
    GlobalContext.get().get<FacturasPendientesViewModel>()

private fun CreationExtras.provideNotificacionInboxViewModel(): NotificacionInboxViewModel =
    GlobalContext.get().get<NotificacionInboxViewModel>()

/**
 * Abrir una notificación: la traduce a [PendingDeepLink] con [PendingDeepLink.de] y, si tiene
 * destino, la publica en [deepLink]; si no, no hace nada.
 */
private fun deepLinkFromNotificacion(
    deepLink: MutableStateFlow<PendingDeepLink?>,
    n: NotificacionResponse,
) {
    // PendingDeepLink.de returns null for a notification without a destination. Returning early
    // leaves any link that is already pending untouched.
    val link = PendingDeepLink.de(n) ?: return
    // MutableStateFlow compares new values with equals and drops equal ones. Assigning a link
    // equal to the pending one therefore emits nothing and triggers no second handling.
    deepLink.value = link
}

/**
 * Selección en el centro de notificaciones: cierra el panel y abre la notificación
 * con [abrirNotificacion].
 */
private fun onNotificacionSelected(
    abrirNotificacion: (NotificacionResponse) -> Unit,
    verNotificaciones: MutableState<Boolean>,
    notificacion: NotificacionResponse,
) {
    // The panel flag is cleared before the notification is opened, so the panel is already hidden
    // when the link is handled.
    setVerNotificaciones(verNotificaciones, false)
    abrirNotificacion(notificacion)
}

private fun CreationExtras.provideHorarioServicioViewModel(): HorarioServicioViewModel =
    GlobalContext.get().get<HorarioServicioViewModel>()

private fun CreationExtras.providePerfilViewModel(): PerfilViewModel =
    GlobalContext.get().get<PerfilViewModel>()

private fun CreationExtras.provideAvisosViewModel(): AvisosViewModel =
    GlobalContext.get().get<AvisosViewModel>()

private fun CreationExtras.provideInicioAlertasViewModel(): InicioAlertasViewModel =
    GlobalContext.get().get<InicioAlertasViewModel>()

/**
 * Cierra la cortina de alertas y, si el Centro de control de productos está entre las
 * pantallas visibles, navega a él conservando y restaurando el estado de la pila.
 */
private fun navigateToCentroControl(
    visible: List<Screen>,
    navController: NavHostController,
    cortinaAlertas: MutableState<Boolean>,
) {
    // The curtain closes even when the product control center is not visible, in which case no
    // navigation follows.
    setCortinaAlertas(cortinaAlertas, false)
    if (visible.any { it == Screen.CentroControlProductos }) {
        // popUpTo the start destination with saveState removes and saves everything above the
        // start screen. restoreState brings back the control center's saved state if it was
        // visited before, and Back from it returns to the start screen.
        navController.navigate(Screen.CentroControlProductos.route) {
            launchSingleTop = true
            restoreState = true
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        }
    }
}

private fun CreationExtras.provideBloqueoAppViewModel(): BloqueoAppViewModel =
    GlobalContext.get().get<BloqueoAppViewModel>()

/**
 * Popover de notificaciones: al cerrarlo o al elegir una notificación se oculta el popover.
 */
@Composable
private fun DesktopNotificacionesPopover(
    notificaciones: NotificacionInboxViewModel,
    abrirNotificacion: (NotificacionResponse) -> Unit,
    popoverNotificaciones: MutableState<Boolean>,
) {
    // onDismiss is remembered without keys. It still works because it writes to the MutableState
    // object it captured, which stays correct as long as callers keep passing the same object.
    NotificacionesPopover(
        viewModel = notificaciones,
        onDismiss = remember { { setPopoverNotificaciones(popoverNotificaciones, false) } },
        // Cierra el popover y abre la notificación elegida.
        onAbrir = remember(abrirNotificacion) {
            { n: NotificacionResponse ->
                setPopoverNotificaciones(popoverNotificaciones, false)
                abrirNotificacion(n)
            }
        },
    )
}

/**
 * `ayuda` abre el centro de ayuda en el navegador (no es una ruta del shell); el resto
 * navega por el callback de selección.
 */
internal fun onScreenSelected(
    boxScope: BoxScope,
    onSelect: (Screen) -> Unit,
    sections: List<NavigationMenuSection>,
    uriHandler: UriHandler,
    screen: Screen,
) {
    // The check compares the route string. The help entry never reaches onSelect, so it needs no
    // destination in the graph.
    if (screen.route == "configuracion/ayuda") {
        // runCatching swallows any failure to open the browser and leaves the current screen
        // unchanged.
        boxScope.runCatching { uriHandler.openUri("https://www.shop.example/acceso") }
    } else {
        // onSelect receives whatever desktopEntryFor returns for this screen and the menu
        // sections, not the clicked screen directly.
        onSelect(desktopEntryFor(screen, sections))
    }
}

/**
 * Raíz de la navegación de escritorio: contenido principal con barra lateral, riel de herramientas
 * a la derecha y las capas superpuestas (avisos, alertas, calculadora, bloqueo y horario de servicio).
 */
@Composable
fun DesktopNavigation(
    visible: List<Screen>,
    sections: List<NavigationMenuSection>,
    initialScreen: Screen,
    rutaInicial: String?,
    nombreUsuario: String,
    isLoggingOut: Boolean,
    userInfoFlow: StateFlow<JwtClaims?>,
    permisosFlow: StateFlow<Set<String>>,
    puedeCambiarEmpresaFlow: StateFlow<Boolean>,
    onLogout: () -> Unit,
    onCambiarEmpresa: (String) -> Unit
) {
    // userInfo is read by value for the sidebar and the lock screen. permisosState stays a State
    // so abrirDeepLink can read the current permissions when a link arrives.
    val userInfo by userInfoFlow.collectAsState()
    val permisosState = permisosFlow.collectAsState()
    val puedeCambiarEmpresa by puedeCambiarEmpresaFlow.collectAsState()

    run {
        val navController = rememberNavController()
        // The initial screen is remembered once: rutaInicial is matched against the visible routes
        // at first composition. A rutaInicial that names no visible screen falls back to
        // initialScreen, and later changes to either argument are ignored.
        val pantallaInicial = remember {
            visible.firstOrNull { it.route == rutaInicial } ?: initialScreen
        }

        // The key "facturas-pendientes" matches FACTURAS_PENDIENTES_KEY, so inside the same store
        // both names refer to one instance.
        val facturasPendientes = viewModel(key = "facturas-pendientes") {
            GlobalContext.get().get<FacturasPendientesViewModel>()
        }
        val hayFacturasPendientes = facturasPendientes.uiState.collectAsState().value.hayPendientes

        val notificaciones = viewModel(key = "campanita") {
            GlobalContext.get().get<NotificacionInboxViewModel>()
        }
        // Polling starts once per view model instance. Its coroutine is cancelled when this
        // composable leaves composition.
        LaunchedEffect(notificaciones) {
            iniciarSondeoNotificaciones(notificaciones)
        }
        // Notifications appear on two separate surfaces: this full dialog, opened from routes
        // through onVerNotificaciones, and the sidebar popover built below.
        var verNotificaciones by remember { mutableStateOf(false) }
        // Destino pendiente de abrir desde una notificación o una alerta
        val deepLink = remember { MutableStateFlow<PendingDeepLink?>(null) }
        // This stores whatever PendingDeepLink.de returns, null included, replacing any link that
        // is still pending.
        val abrirNotificacion: (NotificacionResponse) -> Unit = { notificacion ->
            deepLink.value = PendingDeepLink.de(notificacion)
        }
        // Choosing a notification opens its link before the dialog is hidden. The popover
        // callbacks below follow the same order.
        if (verNotificaciones) {
            NotificacionesDialog(
                notificaciones,
                { verNotificaciones = false },
                { notificacion ->
                    abrirNotificacion(notificacion)
                    verNotificaciones = false
                }
            )
        }

        // Both the flow and its State are handed to abrirDeepLink, together with the controller,
        // the visible screens and the permissions.
        val pendienteState = deepLink.collectAsState()
        val pendiente by pendienteState
        // The effect relaunches on every change of the pending link, including changes back to
        // null. A new link cancels the effect that was still running for the previous one.
        LaunchedEffect(pendiente) {
            abrirDeepLink(deepLink, navController, pendienteState, visible, permisosState)
        }
        val noLeidas = notificaciones.uiState.collectAsState().value.noLeidas
        var popoverNotificaciones by remember { mutableStateOf(false) }

        val horario = viewModel(key = "horario-servicio") {
            GlobalContext.get().get<HorarioServicioViewModel>()
        }
        // iniciar runs once per HorarioServicioViewModel instance, when this shell is first
        // composed.
        LaunchedEffect(horario) {
            horario.iniciar()
        }
        val horarioState by horario.uiState.collectAsState()

        // getOrNull returns null when the app has no FotoPerfilLocal definition. Because the
        // result is remembered, the branch on the next line stays the same on every recomposition,
        // and its fallback empty map is remembered in a fixed slot.
        val fotoLocal = remember { GlobalContext.get().getOrNull<FotoPerfilLocal>() }
        val fotosLocales by (fotoLocal?.fotos ?: remember { MutableStateFlow(emptyMap()) }).collectAsState()
        val perfilSesion = viewModel(key = "perfil") {
            GlobalContext.get().get<PerfilViewModel>()
        }
        val usuarioId = userInfo?.userId
        // A null or blank photo URL gives null. Otherwise nombreArchivoFoto derives the file name
        // that keys the reload below.
        val nombreFotoToken = userInfo?.userUrlPhoto
            ?.takeIf { it.isNotBlank() }
            ?.let { nombreArchivoFoto(it) }
        // The profile reloads when the user or the photo file name changes, for example after a
        // new photo gives the token a different file name. Nothing happens without a user id or a
        // local photo store.
        LaunchedEffect(usuarioId, nombreFotoToken) {
            if (usuarioId != null && fotoLocal != null) {
                recargarPerfil(usuarioId, nombreFotoToken, fotoLocal, perfilSesion)
            }
        }
        // The sidebar photo is looked up in the local map by user id. It is null while the map has
        // no entry for that user.
        val fotoMenu = usuarioId?.let { fotosLocales[it] }

        val avisosSesion = viewModel(key = "avisos-sesion") {
            GlobalContext.get().get<AvisosViewModel>()
        }
        val avisosState by avisosSesion.uiState.collectAsState()
        // Remembered per view model, so the notices curtain receives the same actions object
        // across recompositions.
        val accionesAvisos = remember(avisosSesion) { accionesDe(avisosSesion) }
        var cortinaNotas by remember { mutableStateOf(false) }
        var calculadora by remember { mutableStateOf(false) }
        // Controls whether the start screen shows its inline alert column. Once the user closes
        // it, it stays closed for the life of this shell instance.
        var alertasInicio by remember { mutableStateOf(true) }

        // Las alertas de inicio solo aplican si se ven tanto Inicio como el centro de productos
        val conAlertas = visible.any { it == Screen.CentroControlProductos } &&
            visible.any { it == Screen.Inicio }
        // The route is read from the back stack, so the effects and the rail know whether Inicio
        // is on screen.
        val rutaActual = navController.currentBackStackEntryAsState().value?.destination?.route
        // viewModel is only called when both screens are visible. With conAlertas false, no alerts
        // view model is created and the alert curtain and overlay below are skipped.
        val alertasVm = if (conAlertas) {
            viewModel(key = "inicio-alertas") {
                GlobalContext.get().get<InicioAlertasViewModel>()
            }
        } else {
            null
        }
        val alertasState = alertasVm?.uiState?.collectAsState()?.value
        // The start screen sets this through onColumnaAlertasCabe. True means its inline alert
        // column fits the window.
        var columnaAlertasCabe by remember { mutableStateOf(true) }
        var cortinaAlertas by remember { mutableStateOf(false) }
        var alertaDetalle by remember { mutableStateOf<AlertaInicio?>(null) }
        // Closing the alerts curtain also drops any open alert detail, so reopening the curtain
        // starts from the list.
        LaunchedEffect(cortinaAlertas) {
            if (!cortinaAlertas) alertaDetalle = null
        }
        // When the inline column fits again while Inicio is shown, the curtain would duplicate it,
        // so the curtain closes. The route is read when the effect launches; a change of route
        // alone does not relaunch it.
        LaunchedEffect(columnaAlertasCabe) {
            if (columnaAlertasCabe && rutaActual == Screen.Inicio.route) cortinaAlertas = false
        }
        // Closes the alerts curtain first. If the control center is not visible, the call only
        // closes the curtain and navigates nowhere.
        val irAlCentroProductos: () -> Unit = {
            cortinaAlertas = false
            if (visible.contains(Screen.CentroControlProductos)) {
                navController.navigate(Screen.CentroControlProductos.route) { launchSingleTop = true }
            }
        }

        // Animates between 0 and 6 dp whenever either curtain opens or closes. For example,
        // opening the notices curtain blurs the main content up to 6 dp while the curtain itself
        // stays sharp.
        val desenfoque by animateDpAsState(
            targetValue = if (!cortinaNotas && !cortinaAlertas) 0.dp else 6.dp,
            label = "desenfoqueCortina"
        )

        val bloqueo = viewModel(key = "bloqueo-app") {
            GlobalContext.get().get<BloqueoAppViewModel>()
        }
        val bloqueoState by bloqueo.uiState.collectAsState()
        val sonidoBloqueo = remember { GlobalContext.get().getOrNull<FeedbackSoundPlayer>() }
        // Initialized with the current lock state, so an app that starts already locked does not
        // replay the closing of layers or the lock sound.
        var estabaBloqueada by remember { mutableStateOf(bloqueoState.bloqueado) }
        // Al bloquear se cierran todas las capas abiertas
        LaunchedEffect(bloqueoState.bloqueado) {
            // Only the transition from unlocked to locked closes the curtains, calculator, popover
            // and dialog and plays the lock sound. sonidoBloqueo is null when no player is
            // registered, and the sound is then skipped.
            if (bloqueoState.bloqueado && !estabaBloqueada) {
                cortinaNotas = false
                cortinaAlertas = false
                calculadora = false
                popoverNotificaciones = false
                verNotificaciones = false
                sonidoBloqueo?.play(FeedbackSound.BLOQUEO)
            }
            // Updated on every change, so unlocking resets the flag and the next lock is detected
            // again.
            estabaBloqueada = bloqueoState.bloqueado
        }
        LaunchedEffect(bloqueoState.desbloqueoExitoso) {
            if (bloqueoState.desbloqueoExitoso) sonidoBloqueo?.play(FeedbackSound.EXITO)
        }
        // The effect is keyed on the count, so each new failure plays the error sound once. A
        // reset to 0 relaunches the effect without a sound.
        LaunchedEffect(bloqueoState.intentosFallidos) {
            if (bloqueoState.intentosFallidos > 0) sonidoBloqueo?.play(FeedbackSound.ERROR)
        }
        // Example: a first role "ROLE_ADMIN" gives the clave "ADMIN". The label shown is the
        // etiqueta of the AppRole entry with that key, or "ADMIN" itself when no entry has it. A
        // user with no roles gives null.
        val nombreRolBloqueo = userInfo?.roles?.firstOrNull()?.let { rol ->
            val clave = rol.removePrefix("ROLE_")
            AppRole.entries.firstOrNull { it.key == clave }?.etiqueta ?: clave
        }

        // The bell in the sidebar toggles the popover. Choosing a notification opens its link
        // before the popover is hidden.
        val campana = SidebarNotificaciones(
            noLeidas,
            popoverNotificaciones,
            { popoverNotificaciones = !popoverNotificaciones },
            {
                NotificacionesPopover(
                    notificaciones,
                    { popoverNotificaciones = false },
                    { notificacion ->
                        abrirNotificacion(notificacion)
                        popoverNotificaciones = false
                    }
                )
            }
        )

        // onPreviewKeyEvent sees key events before any child does, so AtajoBloqueo runs even while
        // a field inside the content has focus.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onPreviewKeyEvent(remember(bloqueo) { AtajoBloqueo(bloqueo) })
        ) {
            // Modifiers on this row apply to the content and the rail, but not to the overlays
            // that are later siblings in the outer Box.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppTheme.colorScheme.background)
                    .desenfoqueBloqueo(bloqueoState.bloqueado)
            ) {
                // weight(1f) gives the content the width left over by the rail. The curtain blur
                // is only added while its animated value is above zero.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .appOverlapEnd(SOLAPE_HERRAMIENTAS)
                        .then(if (desenfoque > 0.dp) Modifier.blur(desenfoque) else Modifier)
                ) {
                    // The sidebar and the route content are passed as lambdas. The sidebar
                    // receives the current route and the navigation callback from AppContent, and
                    // each route is drawn by DesktopNavGraph with the shared deep link and alert
                    // state.
                    AppContent(
                        visible,
                        nombreUsuario,
                        onLogout,
                        isLoggingOut,
                        navController,
                        { ruta, onNavegar ->
                            DesktopSidebar(
                                sections = sections,
                                rutaActual = ruta,
                                onNavegar = onNavegar,
                                nombreUsuario = nombreUsuario,
                                fotoUrl = fotoMenu,
                                userInfo = userInfo,
                                hayFacturasPendientes = hayFacturasPendientes,
                                puedeCambiarEmpresa = puedeCambiarEmpresa,
                                onCambiarEmpresa = onCambiarEmpresa,
                                onLogout = onLogout,
                                isLoggingOut = isLoggingOut,
                                modifier = Modifier.align(Alignment.CenterStart)
                            )
                        },
                        Dimens.sidebarHandleOverflow,
                        { screen ->
                            DesktopNavGraph(
                                screen = screen,
                                navController = navController,
                                visible = visible,
                                pantallaInicial = pantallaInicial,
                                onLogout = onLogout,
                                deepLink = deepLink,
                                alertasVm = alertasVm,
                                onVerNotificaciones = { verNotificaciones = true },
                                alertasInicio = alertasInicio,
                                onCerrarAlertasInicio = { alertasInicio = false },
                                onColumnaAlertasCabe = { columnaAlertasCabe = it }
                            )
                        }
                    )
                }
                // Toggling notes closes the alerts curtain first, so at most one curtain is open
                // at a time. Notices are refreshed only when the curtain opens.
                HerramientasRail(
                    campana,
                    avisosState,
                    cortinaNotas,
                    {
                        cortinaAlertas = false
                        cortinaNotas = !cortinaNotas
                        if (cortinaNotas) avisosSesion.refrescar()
                    },
                    calculadora,
                    { calculadora = !calculadora },
                    cortinaAlertas ||
                        alertasInicio && columnaAlertasCabe && rutaActual == Screen.Inicio.route,
                    if (!conAlertas) {
                        // Without conAlertas the rail receives no alerts action.
                        null
                    } else {
                        {
                            cortinaNotas = false
                            // While the inline alert column is showing on Inicio, the alerts
                            // button hides that column instead of opening a curtain. Otherwise it
                            // toggles the curtain and reloads alerts when it opens. Example: on
                            // Inicio with a fitting column, the first press sets alertasInicio to
                            // false and the second press opens the curtain.
                            if (alertasInicio && columnaAlertasCabe && rutaActual == Screen.Inicio.route) {
                                alertasInicio = false
                            } else {
                                cortinaAlertas = !cortinaAlertas
                                if (cortinaAlertas) alertasVm?.recargar()
                            }
                        }
                    },
                    bloqueoState.preparandoBloqueo,
                    bloqueo::bloquear
                )
            }

            // Children of the outer Box are drawn in order, so these curtains sit above the
            // content and each later overlay sits above them. The end padding keeps the curtains
            // clear of the rail.
            CortinaAvisos(
                cortinaNotas,
                avisosState,
                accionesAvisos,
                { cortinaNotas = false },
                Modifier.padding(end = ANCHO_HERRAMIENTAS)
            )
            // Both values are non-null only when conAlertas is true and the alert state has been
            // collected.
            if (alertasVm != null && alertasState != null) {
                CortinaAlertas(
                    cortinaAlertas,
                    alertasState,
                    irAlCentroProductos,
                    alertasVm::recargar,
                    remember(alertasVm) { CambiarRangoAction(alertasVm) },
                    { cortinaAlertas = false },
                    Modifier.padding(end = ANCHO_HERRAMIENTAS),
                    onVerDetalle = { alerta: AlertaInicio -> alertaDetalle = alerta }
                )
            }
            if (cortinaAlertas) {
                // Padded by the rail width plus the curtain width, so the detail appears beside
                // the open curtain. Selecting a product publishes a link with detalleCompleto set,
                // which abrirProductoDesdeLink turns into abrirDirecto.
                DetalleAlertaOverlay(
                    alertaDetalle,
                    { alertaDetalle = null },
                    Modifier.padding(end = ANCHO_HERRAMIENTAS + ANCHO_CORTINA_ALERTAS),
                    { productoId: Long ->
                        deepLink.value = PendingDeepLink("PRODUCTO", productoId, detalleCompleto = true)
                        cortinaAlertas = false
                    },
                    irAlCentroProductos
                )
            }
            DialogResponseBackend(avisosSesion.dialogState, avisosSesion::cerrarDialogo)
            if (calculadora) {
                CalculadoraFlotante { calculadora = false }
            }

            // Drawn after the curtains, so while the app is locked it covers them. The logout
            // action marks the app as unlocked before calling onLogout.
            BloqueoAppOverlay(
                bloqueoState.bloqueado,
                userInfo?.let { "${it.userName} ${it.userLastName}".trim() },
                nombreRolBloqueo,
                bloqueoState.codigo,
                bloqueoState.modoTexto,
                bloqueoState.error,
                bloqueoState.verificando,
                remember(bloqueo) { SetCodigoAction(bloqueo) },
                remember(bloqueo) { AlternarModoAction(bloqueo) },
                remember(bloqueo) { DesbloquearAction(bloqueo) },
                {
                    bloqueo.guardarDesbloqueado()
                    onLogout()
                }
            )

            // The banners stack, centered, at the top of the window and are drawn above the app
            // lock overlay.
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                HorarioAdminAvisoBanner(
                    horarioState.avisoSolicitudAdmin,
                    remember(horario) { AprobarExtensionAction(horario) },
                    remember(horario) { DescartarAvisoAdminAction(horario) }
                )
                HorarioTurnoAvisoBanner(
                    horarioState.modoTurno,
                    horarioState.minutosGraciaRestantes
                )
            }
            // As the last child of the Box, the service-hours lock is drawn above everything, the
            // app lock included.
            HorarioBloqueoOverlay(
                horarioState.bloqueado,
                horarioState.mensaje,
                horarioState.solicitudPendiente,
                horarioState.solicitandoExtension,
                horarioState.errorSolicitud,
                remember(horario) { SolicitarExtensionAction(horario) }
            )
        }
    }
}

/**
 * Shows a client's quotes. Both view models are stored under fixed keys, so every client opened
 * under the same store reuses the same instances.
 */
@Composable
internal fun ClienteCotizacionesRoute(
    visible: List<Screen>,
    solicitudCaja: MutableStateFlow<SolicitudCaja?>,
    irA: (Screen) -> Unit,
    clienteId: Long,
    modifier: Modifier,
) {
    val cotizaciones = viewModel<CotizacionesViewModel>(key = "cliente-cotizaciones") { GlobalContext.get().get<CotizacionesViewModel>() }
    val detalle = viewModel<CotizacionDetalleViewModel>(key = "cliente-cotizacion-detalle") { GlobalContext.get().get<CotizacionDetalleViewModel>() }
    // Null when the cash register screen is not visible.
    val miCaja = visible.firstOrNull { it.route == Screen.AperturaCaja.route }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The sale id is stored in solicitudCaja before navigating, so the request is already
        // pending when the cash register route composes.
        CotizacionesScreen(
            viewModel = cotizaciones,
            detalle = detalle,
            guardarArchivo = ::exportarArchivoCotizacionesAlterno,
            // Opening a sale is only offered when the cash register screen is available
            irACaja = miCaja?.let { destino ->
                remember(solicitudCaja, irA, destino) { { ventaId: Long -> solicitudCaja.value = SolicitudCaja(ventaId); irA(destino) } }
            },
            clienteId = clienteId,
        )
    }
}

/**
 * Resolves CompraViewModel from the Koin root context, and throws if Koin has no definition for
 * it.
 */
internal fun compraInitializer(): CompraViewModel = GlobalContext.get().get<CompraViewModel>()

internal fun seleccionarCompra(compras: CompraViewModel, id: Long, link: PendingDeepLink) {
    compras.seleccionar(id)
}

/**
 * Product detail opened from purchases. The clave "compra-producto" isolates its view models, and
 * "Compras" is the breadcrumb label passed on to ProductosScreen.
 */
@Composable
internal fun FichaCompraProducto(productoId: Long, onVolver: () -> Unit) {
    FichaProductoDirecta("compra-producto", productoId, "Compras", onVolver)
}

private fun productoInitializer(): ProductoViewModel = GlobalContext.get().get<ProductoViewModel>()

internal fun abrirProductoDesdeLink(
    productos: ProductoViewModel,
    id: Long,
    link: PendingDeepLink,
) {
    // A full-detail link, or any link while a full detail is open, opens the product directly.
    // Otherwise it is only selected.
    if (link.detalleCompleto || productos.uiState.value.detalleCompletoId != null) {
        // Example: a link with detalleCompleto false, arriving while another product's full detail
        // is open, still calls abrirDirecto for the new id and replaces the open detail.
        productos.abrirDirecto(id)
    } else {
        productos.seleccionar(id)
    }
}

/**
 * Each factory below resolves its type from Koin's root context and serves as a viewModel
 * initializer body. It only runs when the store holds no instance under the key chosen by the
 * caller.
 */
private fun rendimientoViewModel(extras: CreationExtras) =
    GlobalContext.get().get<ProductoRendimientoViewModel>()

private fun departamentoViewModel(extras: CreationExtras) =
    GlobalContext.get().get<DepartamentoViewModel>()

private fun categoriaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<CategoriaViewModel>()

private fun marcaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<MarcaViewModel>()

private fun unidadMedidaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<UnidadMedidaViewModel>()

internal fun aperturaCajaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<AperturaCajaViewModel>()

private fun resumenCajaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<CajaResumenViewModel>()

private fun facturacionViewModel(extras: CreationExtras) =
    GlobalContext.get().get<FacturacionViewModel>()

private fun pagoViewModel(extras: CreationExtras) =
    GlobalContext.get().get<PagoViewModel>()

private fun historialCajaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<CajaHistorialViewModel>()

/**
 * Resolves the same type as resumenCajaViewModel. Which instance a screen sees depends on the
 * viewModel key it is created under, not on which factory is used.
 */
private fun resumenCajaViewModelHistorial(extras: CreationExtras) =
    GlobalContext.get().get<CajaResumenViewModel>()

/**
 * Embeds the cash close panel. It loads the data the panel needs when it mounts and hands
 * background preparation back to caja when the panel goes away.
 */
@Composable
internal fun cerrarCajaSection(
    caja: AperturaCajaViewModel,
    resumen: CajaResumenViewModel,
    onLogout: () -> Unit,
    seccionCaja: androidx.compose.runtime.MutableState<CajaPrincipalSeccion>,
    onCerrarPanel: () -> Unit,
    modifier: Modifier,
) {
    // onDispose runs whenever the section leaves composition, whether the panel was closed or
    // another section was chosen.
    DisposableEffect(Unit) {
        onDispose {
            caja.prepararCierreEnBackground()
        }
    }
    val aperturaState by caja.uiState.collectAsState()
    val embebido = aperturaState.cierreEmbebido

    // When caja reports that the close is no longer embedded, the panel closes itself. The effect
    // also runs at mount, so a flag that starts false closes the panel at once.
    LaunchedEffect(embebido) {
        if (!embebido) {
            onCerrarPanel()
        }
    }

    // Con key Unit el resumen se refresca una sola vez, al montar el panel.
    LaunchedEffect(Unit) {
        // cargarDetallesCierre reads the tab from resumen's state right after cargarTabActivo is
        // called, so it receives whatever tab the state holds at that moment.
        resumen.cargarTabActivo()
        caja.cargarDetallesCierre(resumen.uiState.value.tab)
    }

    CerrarCajaPanel(
        caja,
        remember(caja, onLogout) {
            {
                // The logout decision is read before finalizarCierre runs, and onLogout is called
                // only after the close has been finalized.
                if (caja.debeCerrarSesionAlTerminar()) {
                    caja.finalizarCierre()
                    onLogout()
                } else {
                    caja.finalizarCierre()
                }
            }
        },
        onCerrarPanel,
        remember(onCerrarPanel) {
            {
                // The panel closes before the section switches to HISTORIAL, so the history is
                // shown once the panel is gone.
                onCerrarPanel()
                seleccionarSeccion(seccionCaja, CajaPrincipalSeccion.HISTORIAL)
            }
        },
        modifier,
    )
}

private fun avisosViewModel(extras: CreationExtras) =
    GlobalContext.get().get<AvisosViewModel>()

private fun cambiarSeccionCaja(
    seccionCaja: androidx.compose.runtime.MutableState<CajaPrincipalSeccion>,
    seccion: CajaPrincipalSeccion,
) {
    seleccionarSeccion(seccionCaja, seccion)
}

internal fun createFacturacionViewModel(extras: CreationExtras): FacturacionViewModel {
    return GlobalContext.get().get<FacturacionViewModel>()
}

internal fun createPagoViewModel(extras: CreationExtras): PagoViewModel =
    GlobalContext.get().get<PagoViewModel>()

internal fun createTrackingViewModel(extras: CreationExtras): TrackingViewModel =
    GlobalContext.get().get<TrackingViewModel>()

internal fun createVentasLocalesViewModel(extras: CreationExtras): VentasLocalesViewModel =
    GlobalContext.get().get<VentasLocalesViewModel>()

internal fun createVentaDetalleViewModel(extras: CreationExtras): VentaDetalleViewModel =
    GlobalContext.get().get<VentaDetalleViewModel>()

private fun createCombosViewModel(extras: CreationExtras): CombosViewModel =
    GlobalContext.get().get<CombosViewModel>()

private fun createUnidadMedidaViewModel(extras: CreationExtras): UnidadMedidaViewModel =
    GlobalContext.get().get<UnidadMedidaViewModel>()

private fun createProveedorViewModel(extras: CreationExtras): ProveedorViewModel =
    GlobalContext.get().get<ProveedorViewModel>()

internal fun createReporteClientesViewModel(extras: CreationExtras): ReporteClientesViewModel =
    GlobalContext.get().get<ReporteClientesViewModel>()

/**
 * The id is stored before navigating, so the Clientes route finds the request when it composes.
 * Because irA uses launchSingleTop, being on Clientes already only updates the id.
 */
internal fun onClienteSelected(
    irA: (Screen) -> Unit,
    clienteSolicitado: MutableState<Long?>,
    id: Long,
) {
    clienteSolicitado.value = id
    irA(Screen.Clientes)
}

internal fun createReporteProductosViewModel(extras: CreationExtras): ReporteProductosViewModel =
    GlobalContext.get().get<ReporteProductosViewModel>()

internal fun createConsolidadoDiaViewModel(extras: CreationExtras): ConsolidadoDiaViewModel =
    GlobalContext.get().get<ConsolidadoDiaViewModel>()

internal fun createReporteFiscalViewModel(extras: CreationExtras): ReporteFiscalViewModel =
    GlobalContext.get().get<ReporteFiscalViewModel>()

/**
 * Resolves the same type as createVentaDetalleViewModel. Separate instances only come from
 * different viewModel keys.
 */
internal fun createVentaDetalleViewModelAlt(extras: CreationExtras): VentaDetalleViewModel =
    GlobalContext.get().get<VentaDetalleViewModel>()

internal fun createFuentesViewModel(extras: CreationExtras): FuentesViewModel =
    GlobalContext.get().get<FuentesViewModel>()

internal fun selectFuente(
    fuentes: FuentesViewModel,
    id: Long,
    link: PendingDeepLink,
) = fuentes.seleccionar(id)

internal fun createBodegasViewModel(extras: CreationExtras): BodegasViewModel =
    GlobalContext.get().get<BodegasViewModel>()

internal fun createInventarioViewModel(extras: CreationExtras): InventarioViewModel =
    GlobalContext.get().get<InventarioViewModel>()

internal fun createTransferenciasViewModel(extras: CreationExtras): TransferenciasViewModel =
    GlobalContext.get().get<TransferenciasViewModel>()

internal fun selectTransferencia(
    transferencias: TransferenciasViewModel,
    id: Long,
    link: PendingDeepLink,
) {
    // The transfer to select comes from the link metadata, not from the given id.
    DeepLinkResolver.metaLong(link.metadata, "transferenciaId")?.let(transferencias::seleccionar)
}

internal fun createConteosViewModel(extras: CreationExtras): ConteosViewModel =
    GlobalContext.get().get<ConteosViewModel>()

internal fun selectConteo(
    conteos: ConteosViewModel,
    id: Long,
    link: PendingDeepLink,
) = conteos.seleccionar(id)

private fun createGastosViewModel(extras: CreationExtras): GastosViewModel =
    GlobalContext.get().get<GastosViewModel>()

internal fun createConsumoInternoViewModel(extras: CreationExtras): ConsumoInternoViewModel =
    GlobalContext.get().get<ConsumoInternoViewModel>()

internal fun selectGasto(
    gastos: GastosViewModel,
    id: Long,
    link: PendingDeepLink,
) = gastos.seleccionar(id)

internal fun createPrestamosViewModel(extras: CreationExtras): PrestamosViewModel =
    GlobalContext.get().get<PrestamosViewModel>()

// View model factories for the navigation host, resolved from the root Koin scope.
internal fun empleadosViewModel(): EmpleadosViewModel =
    GlobalContext.get().get()

internal fun cajasFisicasViewModel(): CajasFisicasViewModel =
    GlobalContext.get().get()

internal fun usuariosViewModel(): UsuariosViewModel =
    GlobalContext.get().get()

internal fun gestionPermisosViewModel(): GestionPermisosViewModel =
    GlobalContext.get().get()

internal fun usuarioNotificacionesViewModel(): UsuarioNotificacionesViewModel =
    GlobalContext.get().get()

/**
 * Selects the cash register named in the deep link's metadata and opens its shift
 * for the given opening; links without a register id are ignored.
 */
internal fun seleccionarCajaFisica(
    estaciones: CajasFisicasViewModel,
    aperturaId: Long,
    link: PendingDeepLink,
) {
    // Without a cajaFisicaId in the metadata, neither call runs. Otherwise the station is selected
    // first and then its shift for aperturaId is opened.
    DeepLinkResolver.metaLong(link.metadata, "cajaFisicaId")?.let { caja ->
        estaciones.seleccionar(caja)
        estaciones.abrirTurno(aperturaId)
    }
}

/**
 * The view model is built directly from two Koin components instead of being resolved as a whole,
 * so each call creates a new instance. viewModel initializers only call it when no instance is
 * stored.
 */
internal fun configuracionImpresoraViewModel(): ConfiguracionImpresoraViewModel =
    ConfiguracionImpresoraViewModel(
        impresora = GlobalContext.get().get<ImpresoraTicketsDesktop>(),
        etiquetas = GlobalContext.get().get<EtiquetadoraDesktop>(),
    )

internal fun pantallaClienteViewModel(): PantallaClienteViewModel =
    GlobalContext.get().get()

/**
 * Every dependency is required. Koin get throws if any of the five is missing, so the view model
 * is never built with only part of them.
 */
internal fun configuracionDispositivoViewModel(): ConfiguracionDispositivoViewModel {
    val koin = GlobalContext.get()
    return ConfiguracionDispositivoViewModel(
        impresora = koin.get<ImpresoraTicketsDesktop>(),
        sonido = koin.get<PreferenciasSonido>(),
        reproductor = koin.get<FeedbackSoundPlayer>(),
        configuracionVentas = koin.get<ConfiguracionVentasRepository>(),
        tema = koin.get<PreferenciaTema>(),
    )
}

internal fun productoCatalogoAjustesViewModel(): ProductoCatalogoAjustesViewModel {
    val koin = GlobalContext.get()
    return ProductoCatalogoAjustesViewModel(
        catalogo = koin.get<ProductoSyncRepositoryImpl>(),
        descarga = koin.get<DescargaImagenesCatalogo>(),
        // Combos are optional on this host.
        combos = koin.getOrNull<ComboSyncRepositoryImpl>(),
    )
}

internal fun propiedadProductoViewModel(): PropiedadProductoViewModel =
    GlobalContext.get().get()

internal fun empresaViewModel(): EmpresaViewModel =
    GlobalContext.get().get()

private fun configuracionInventarioViewModel(): ConfiguracionInventarioViewModel =
    GlobalContext.get().get()

private fun configuracionVentasViewModel(): ConfiguracionVentasViewModel =
    GlobalContext.get().get()

private fun configuracionTicketViewModel(): ConfiguracionTicketViewModel =
    GlobalContext.get().get()

private fun felActivacionViewModel(): FelActivacionViewModel =
    GlobalContext.get().get()

/**
 * A thin wrapper that lets EmpresaModulos hold a lambda drawing the ticket preview with the
 * remembered printer.
 */
@Composable
private fun ticketPreviewPanel(
    impresoraTickets: ImpresoraTicketsDesktop,
    config: ConfiguracionTicketResponse,
    modifier: Modifier,
) {
    VistaPreviaTicketEmpresa(impresoraTickets, config, modifier)
}

// ── Mi plan ─────────────────────────────────────────────────────────────────

/**
 * Muestra Mi plan con sus facturas; ambos VM se guardan en [sesionOwner] y se resuelven desde Koin.
 */
@Composable
private fun perfilContent(sesionOwner: ViewModelStoreOwner, modifier: Modifier) {
    // Passing an explicit viewModelStoreOwner stores both view models in the session store rather
    // than the route's own owner. They survive leaving the route and are cleared only together
    // with the session store.
    val vm: MiPlanViewModel = viewModel(
        viewModelStoreOwner = sesionOwner,
        key = "perfil-mi-plan",
    ) {
        GlobalContext.get().get<MiPlanViewModel>()
    }
    val vmFacturas: MiFacturasViewModel = viewModel(
        viewModelStoreOwner = sesionOwner,
        key = "perfil-mi-facturas",
    ) {
        GlobalContext.get().get<MiFacturasViewModel>()
    }
    MiPlanContent(vm, vmFacturas, modifier)
}

/** Secciones de configuración de Empresa: inventario, ventas, ticket (con vista previa), FEL y Mi plan. */
@Composable
internal fun empresaModulos(sesionOwner: ViewModelStoreOwner): EmpresaModulos {
    // Resolved once per composition of the caller. Koin get throws if no ImpresoraTicketsDesktop
    // is defined.
    val impresora = remember { GlobalContext.get().get<ImpresoraTicketsDesktop>() }
    // The four view models use viewModel without a key, so each is stored under its class-derived
    // default key in the current LocalViewModelStoreOwner. Only Mi plan goes through sesionOwner.
    return EmpresaModulos(
        inventario = viewModel { configuracionInventarioViewModel() },
        ventas = viewModel { configuracionVentasViewModel() },
        ticket = viewModel { configuracionTicketViewModel() },
        vistaPreviaTicket = { config, modifier -> ticketPreviewPanel(impresora, config, modifier) },
        fel = viewModel { felActivacionViewModel() },
        miPlan = { modifier -> perfilContent(sesionOwner, modifier) },
    )
}

/**
 * Resuelve y navega a la pantalla indicada por [ruta], buscando entre las pantallas visibles.
 */
internal fun navigateToRoute(visibleScreens: List<Screen>, irA: (Screen) -> Unit, ruta: String) {
    // A route that is unknown or not visible does nothing instead of reaching navigate, which
    // would throw for it.
    visibleScreens.firstOrNull { it.route == ruta }?.let(irA)
}

// Registers each visible screen as a composable route of the navigation graph.
internal fun NavGraphBuilder.registerScreens(
    visible: List<Screen>,
    sesionOwner: ViewModelStoreOwner,
    onAbrirNotificaciones: () -> Unit,
    irA: (Screen) -> Unit,
    alertasViewModel: InicioAlertasViewModel?,
    alertasInicio: Boolean,
    onColumnaAlertasCabe: (Boolean) -> Unit,
    deepLink: MutableStateFlow<PendingDeepLink?>,
    navController: NavHostController,
    solicitudCaja: MutableStateFlow<SolicitudCaja?>,
    onLogout: () -> Unit,
    puedeAbrirClientes: Boolean,
    clienteSolicitadoDelegate: MutableState<Long?>,
) {
    // Only screens in visible become destinations, and navigating to any other route throws. That
    // is why callers check visible before navigating.
    visible.forEach { s ->
        composable(s.route) { backStack ->
            screenContent(
                s, sesionOwner, visible, onAbrirNotificaciones, irA, alertasViewModel,
                alertasInicio, onColumnaAlertasCabe, deepLink, navController,
                solicitudCaja, onLogout, puedeAbrirClientes, clienteSolicitadoDelegate,
                this@composable, backStack,
            )
        }
    }
}

// View model factories of the product detail destination, resolved from the Koin root scope.
internal fun resolveProductoViewModel(extras: CreationExtras): ProductoViewModel =
    GlobalContext.get().get<ProductoViewModel>()

/**
 * These resolvers mirror the product factories above. The viewModel key chosen by the caller
 * decides which instance is reused.
 */
internal fun resolveProductoRendimientoViewModel(extras: CreationExtras): ProductoRendimientoViewModel =
    GlobalContext.get().get<ProductoRendimientoViewModel>()

internal fun resolveDepartamentoViewModel(extras: CreationExtras): DepartamentoViewModel =
    GlobalContext.get().get<DepartamentoViewModel>()

internal fun resolveCategoriaViewModel(extras: CreationExtras): CategoriaViewModel =
    GlobalContext.get().get<CategoriaViewModel>()

internal fun resolveMarcaViewModel(extras: CreationExtras): MarcaViewModel =
    GlobalContext.get().get<MarcaViewModel>()

internal fun resolveUnidadMedidaViewModel(extras: CreationExtras): UnidadMedidaViewModel =
    GlobalContext.get().get<UnidadMedidaViewModel>()
