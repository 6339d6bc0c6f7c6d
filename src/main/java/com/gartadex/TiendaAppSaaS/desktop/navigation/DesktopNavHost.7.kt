package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.gartadex.TiendaAppSaaS.AppContent
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.FotoPerfilLocal
import com.gartadex.TiendaAppSaaS.core.imagen.nombreArchivoFoto
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.JwtClaims
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.CortinaAvisos
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.accionesDe
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppOverlay
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppViewModel
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.desenfoqueBloqueo
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioAdminAvisoBanner
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioBloqueoOverlay
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioServicioViewModel
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioTurnoAvisoBanner
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.ANCHO_CORTINA_ALERTAS
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.AlertaInicio
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.CortinaAlertas
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.DetalleAlertaOverlay
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.FacturasPendientesViewModel
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionInboxViewModel
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionesDialog
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionesPopover
import com.gartadex.TiendaAppSaaS.feature.perfil.ui.PerfilViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.CalculadoraFlotante
import com.gartadex.TiendaAppSaaS.ui.common.components.appOverlapEnd
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.SidebarNotificaciones
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.SidebarSection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.context.GlobalContext

/**
 * Raíz de la navegación de escritorio: contenido principal con barra lateral, riel de herramientas
 * a la derecha y las capas superpuestas (avisos, alertas, calculadora, bloqueo y horario de servicio).
 */
@Composable
fun DesktopNavigation(
    visible: List<Screen>,
    sections: List<SidebarSection>,
    initialScreen: Screen,
    rutaInicial: String,
    nombreUsuario: String,
    isLoggingOut: Boolean,
    userInfoFlow: StateFlow<JwtClaims?>,
    permisosFlow: StateFlow<Set<String>>,
    puedeCambiarEmpresaFlow: StateFlow<Boolean>,
    onLogout: () -> Unit,
    onCambiarEmpresa: (String) -> Unit
) {
    val userInfo by userInfoFlow.collectAsState()
    val permisos by permisosFlow.collectAsState()
    val puedeCambiarEmpresa by puedeCambiarEmpresaFlow.collectAsState()

    AppTheme {
        val navController = rememberNavController()
        // This is computed once. If rutaInicial matches no visible screen, initialScreen is used.
        val pantallaInicial = remember {
            visible.firstOrNull { it.route == rutaInicial } ?: initialScreen
        }

        // Distinct keys keep each view model separate within the same store.
        val facturasPendientes = viewModel(key = "facturas-pendientes") {
            GlobalContext.get().get<FacturasPendientesViewModel>()
        }
        val hayFacturasPendientes = facturasPendientes.uiState.collectAsState().value.hayPendientes

        val notificaciones = viewModel(key = "campanita") {
            GlobalContext.get().get<NotificacionInboxViewModel>()
        }
        LaunchedEffect(notificaciones) {
            notificaciones.cargar()
        }
        var verNotificaciones by remember { mutableStateOf(false) }
        // Destino pendiente de abrir desde una notificación o una alerta
        val deepLink = remember { MutableStateFlow<PendingDeepLink?>(null) }
        val abrirNotificacion: (NotificacionResponse) -> Unit = { notificacion ->
            deepLink.value = PendingDeepLink.desdeNotificacion(notificacion)
        }
        if (verNotificaciones) {
            NotificacionesDialog(
                notificaciones,
                { verNotificaciones = false },
                { notificacion ->
                    abrirNotificacion(notificacion)
                    // The dialog closes once a notification is chosen.
                    verNotificaciones = false
                }
            )
        }

        val pendiente by deepLink.collectAsState()
        // Runs each time a new link is set. It navigates only when the route belongs to a visible
        // screen and the user holds the link's permission; a link with no permission needs none.
        // Any other link is dropped.
        LaunchedEffect(pendiente) {
            val link = pendiente ?: return@LaunchedEffect
            val destino = visible.firstOrNull { it.route == link.ruta }
            if (destino != null && (link.permiso?.let { it in permisos } ?: true)) {
                navController.navigate(link.ruta) { launchSingleTop = true }
            }
            // The link is always reset to null, even when navigation was refused. A StateFlow
            // ignores a value equal to its current one, so without this reset the same link could
            // not fire again.
            deepLink.value = null
        }
        val noLeidas = notificaciones.uiState.collectAsState().value.noLeidas
        var popoverNotificaciones by remember { mutableStateOf(false) }

        val horario = viewModel(key = "horario-servicio") {
            GlobalContext.get().get<HorarioServicioViewModel>()
        }
        LaunchedEffect(horario) {
            horario.iniciar()
        }
        val horarioState by horario.uiState.collectAsState()

        val fotoLocal = remember { GlobalContext.get().getOrNull<FotoPerfilLocal>() }
        // When no FotoPerfilLocal is registered, an empty map is used, so fotoMenu stays null.
        val fotosLocales by (fotoLocal?.fotos ?: remember { MutableStateFlow(emptyMap()) }).collectAsState()
        val perfilSesion = viewModel(key = "perfil") {
            GlobalContext.get().get<PerfilViewModel>()
        }
        val usuarioId = userInfo?.userId
        // A blank photo URL counts as no photo name, so null is passed to the sync.
        val nombreFotoToken = userInfo?.userUrlPhoto
            ?.takeIf { it.isNotBlank() }
            ?.let { nombreArchivoFoto(it) }
        // The sync re-runs when the user or the token's photo name changes. It is skipped with no
        // user or no local photo store.
        LaunchedEffect(usuarioId, nombreFotoToken) {
            if (usuarioId != null && fotoLocal != null) {
                perfilSesion.sincronizarFotoLocal(usuarioId, nombreFotoToken, fotoLocal)
            }
        }
        val fotoMenu = usuarioId?.let { fotosLocales[it] }

        val avisosSesion = viewModel(key = "avisos-sesion") {
            GlobalContext.get().get<AvisosViewModel>()
        }
        val avisosState by avisosSesion.uiState.collectAsState()
        val accionesAvisos = remember(avisosSesion) { accionesDe(avisosSesion) }
        var cortinaNotas by remember { mutableStateOf(false) }
        var calculadora by remember { mutableStateOf(false) }
        var alertasInicio by remember { mutableStateOf(true) }

        // Las alertas de inicio solo aplican si se ven tanto Inicio como el centro de productos
        val conAlertas = visible.any { it == Screen.CentroControlProductos } &&
            visible.any { it == Screen.Inicio }
        val rutaActual = navController.currentBackStackEntryAsState().value?.destination?.route
        // The alerts view model exists only when both Inicio and the products center are visible.
        // Otherwise it stays null and every alerts layer below is skipped.
        val alertasVm = if (conAlertas) {
            viewModel(key = "inicio-alertas") {
                GlobalContext.get().get<InicioAlertasViewModel>()
            }
        } else {
            null
        }
        val alertasState = alertasVm?.uiState?.collectAsState()?.value
        var columnaAlertasCabe by remember { mutableStateOf(true) }
        var cortinaAlertas by remember { mutableStateOf(false) }
        var alertaDetalle by remember { mutableStateOf<AlertaInicio?>(null) }
        // Closing the alerts curtain also drops the selected detail, so reopening the curtain
        // never shows a stale detail.
        LaunchedEffect(cortinaAlertas) {
            if (!cortinaAlertas) alertaDetalle = null
        }
        // Once the alerts column fits on the Inicio screen, the alerts show inline there, so the
        // curtain copy is closed.
        LaunchedEffect(columnaAlertasCabe) {
            if (columnaAlertasCabe && rutaActual == Screen.Inicio.route) cortinaAlertas = false
        }
        val irAlCentroProductos: () -> Unit = {
            cortinaAlertas = false
            if (visible.contains(Screen.CentroControlProductos)) {
                navController.navigate(Screen.CentroControlProductos.route) { launchSingleTop = true }
            }
        }

        // The blur animates between 0 and 6 dp whenever either curtain is open.
        val desenfoque by animateDpAsState(
            targetValue = if (!cortinaNotas && !cortinaAlertas) 0.dp else 6.dp,
            label = "desenfoqueCortina"
        )

        val bloqueo = viewModel(key = "bloqueo-app") {
            GlobalContext.get().get<BloqueoAppViewModel>()
        }
        val bloqueoState by bloqueo.uiState.collectAsState()
        val sonidoBloqueo = remember { GlobalContext.get().getOrNull<FeedbackSoundPlayer>() }
        // This starts from the current lock state, so a session that opens already locked does not
        // close layers or play the lock sound.
        var estabaBloqueada by remember { mutableStateOf(bloqueoState.bloqueado) }
        // Al bloquear se cierran todas las capas abiertas
        LaunchedEffect(bloqueoState.bloqueado) {
            // This acts only on the change from unlocked to locked. Every layer that could sit
            // above or beside the lock overlay is closed, so none stays open under it or after
            // unlocking.
            if (bloqueoState.bloqueado && !estabaBloqueada) {
                cortinaNotas = false
                cortinaAlertas = false
                calculadora = false
                popoverNotificaciones = false
                verNotificaciones = false
                sonidoBloqueo?.reproducirBloqueo()
            }
            estabaBloqueada = bloqueoState.bloqueado
        }
        // The success sound plays only when the flag changes to true, not when it clears.
        LaunchedEffect(bloqueoState.desbloqueoExitoso) {
            if (bloqueoState.desbloqueoExitoso) sonidoBloqueo?.reproducirExito()
        }
        // The key is the failure count, so each new failed attempt plays the error sound again. A
        // count of zero, after a reset, plays nothing.
        LaunchedEffect(bloqueoState.intentosFallidos) {
            if (bloqueoState.intentosFallidos > 0) sonidoBloqueo?.reproducirError()
        }
        // The label comes from the first role only, with "ROLE_" removed, so "ROLE_X" becomes "X".
        // It uses the matching AppRole label, or the bare key when none matches.
        val nombreRolBloqueo = userInfo?.roles?.firstOrNull()?.let { rol ->
            val clave = rol.removePrefix("ROLE_")
            AppRole.entries.firstOrNull { it.key == clave }?.etiqueta ?: clave
        }

        val campana = SidebarNotificaciones(
            noLeidas,
            popoverNotificaciones,
            { popoverNotificaciones = !popoverNotificaciones },
            {
                NotificacionesPopover(
                    notificaciones,
                    { notificacion ->
                        abrirNotificacion(notificacion)
                        // The popover closes once a notification is chosen.
                        popoverNotificaciones = false
                    },
                    { popoverNotificaciones = false }
                )
            }
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .onPreviewKeyEvent { evento -> bloqueo.registrarActividad(evento) }
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppTheme.colorScheme.background)
                    .desenfoqueBloqueo(bloqueoState.bloqueado)
            ) {
                // The content takes all width left beside the rail and may extend under it by
                // SOLAPE_HERRAMIENTAS.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .appOverlapEnd(SOLAPE_HERRAMIENTAS)
                        .then(if (desenfoque > 0.dp) Modifier.blur(desenfoque) else Modifier)
                ) {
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
                HerramientasRail(
                    campana,
                    avisosState,
                    cortinaNotas,
                    {
                        // Same rule from the other side: the notes toggle closes the alerts
                        // curtain.
                        cortinaAlertas = false
                        cortinaNotas = !cortinaNotas
                        // Notes are refreshed only when the curtain opens, not when it closes.
                        if (cortinaNotas) avisosSesion.refrescar()
                    },
                    calculadora,
                    { calculadora = !calculadora },
                    cortinaAlertas ||
                        alertasInicio && columnaAlertasCabe && rutaActual == Screen.Inicio.route,
                    if (!conAlertas) {
                        // With no alerts view model, a null handler is passed so the rail has no
                        // alerts action.
                        null
                    } else {
                        {
                            // The two curtains are exclusive, so opening or toggling alerts closes
                            // the notes curtain.
                            cortinaNotas = false
                            // While the inline column is showing, the button dismisses that column
                            // instead of opening the curtain over it.
                            if (alertasInicio && columnaAlertasCabe && rutaActual == Screen.Inicio.route) {
                                alertasInicio = false
                            } else {
                                cortinaAlertas = !cortinaAlertas
                                // Alerts are refreshed only when the curtain opens.
                                if (cortinaAlertas) alertasVm?.refrescar()
                            }
                        }
                    },
                    bloqueoState.preparandoBloqueo,
                    bloqueo::bloquear
                )
            }

            CortinaAvisos(
                cortinaNotas,
                avisosState,
                accionesAvisos,
                { cortinaNotas = false },
                Modifier.padding(end = ANCHO_HERRAMIENTAS)
            )
            if (alertasVm != null && alertasState != null) {
                CortinaAlertas(
                    cortinaAlertas,
                    alertasState,
                    irAlCentroProductos,
                    alertasVm::refrescar,
                    alertasVm::descartar,
                    { cortinaAlertas = false },
                    Modifier.padding(end = ANCHO_HERRAMIENTAS),
                    onVerDetalle = { alerta -> alertaDetalle = alerta }
                )
            }
            // The detail sits only inside the alerts curtain. Its end padding is the rail width
            // plus the curtain width, so it opens just left of the curtain.
            if (cortinaAlertas) {
                DetalleAlertaOverlay(
                    alertaDetalle,
                    { alertaDetalle = null },
                    Modifier.padding(end = ANCHO_HERRAMIENTAS + ANCHO_CORTINA_ALERTAS),
                    { productoId ->
                        deepLink.value = PendingDeepLink.desdeProducto(productoId)
                        // Closing the curtain also clears the detail through the effect on
                        // cortinaAlertas.
                        cortinaAlertas = false
                    },
                    irAlCentroProductos
                )
            }
            DialogResponseBackend(avisosSesion.dialogState, avisosSesion::cerrarDialogo)
            if (calculadora) {
                CalculadoraFlotante { calculadora = false }
            }

            BloqueoAppOverlay(
                bloqueoState.bloqueado,
                userInfo?.let { "${it.userName} ${it.userLastName}".trim() },
                nombreRolBloqueo,
                bloqueoState.codigo,
                bloqueoState.modoTexto,
                bloqueoState.error,
                bloqueoState.verificando,
                bloqueo::actualizarCodigo,
                bloqueo::alternarModo,
                bloqueo::verificar,
                {
                    // The unlocked state is stored before logging out from the lock screen.
                    bloqueo.guardarDesbloqueado()
                    onLogout()
                }
            )

            // Later children of this Box draw on top of earlier ones. The schedule banners
            // therefore sit above the app lock overlay.
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                HorarioAdminAvisoBanner(
                    horarioState.avisoSolicitudAdmin,
                    horario::aprobarSolicitud,
                    horario::rechazarSolicitud
                )
                HorarioTurnoAvisoBanner(
                    horarioState.modoTurno,
                    horarioState.minutosGraciaRestantes
                )
            }
            // This is drawn last, so the schedule lock covers everything, including the app lock.
            HorarioBloqueoOverlay(
                horarioState.bloqueado,
                horarioState.mensaje,
                horarioState.solicitudPendiente,
                horarioState.solicitandoExtension,
                horarioState.errorSolicitud,
                horario::solicitarExtension
            )
        }
    }
}
