package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppViewModel
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioServicioViewModel
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.FacturasPendientesViewModel
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionInboxViewModel
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionesPopover
import com.gartadex.TiendaAppSaaS.feature.perfil.ui.PerfilViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.context.GlobalContext

/** Libera los ViewModels del owner de la navegación al salir de la composición. */
private fun DisposableEffectScope.desktopNavigationDispose(owner: ViewModelStoreOwner): DisposableEffectResult =
    onDispose {
        // Clearing the store calls onCleared on every ViewModel it holds, so they do not outlive
        // the navigation host once it leaves the composition.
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
    // A notification with no destination leaves the current pending link untouched rather than
    // clearing it.
    val link = PendingDeepLink.de(n) ?: return
    // Being a StateFlow, assigning a link equal to the current value emits nothing new.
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
    // The panel is hidden before the notification is opened, so it stays closed even if opening
    // throws.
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
    setCortinaAlertas(cortinaAlertas, false)
    // If the screen is not visible, the call only closes the curtain and never navigates.
    if (visible.any { it == Screen.CentroControlProductos }) {
        navController.navigate(Screen.CentroControlProductos.route) {
            launchSingleTop = true
            restoreState = true
            // Pops back to the start destination and saves the state of the screens it removes.
            // With restoreState that state returns on the next visit, and launchSingleTop avoids
            // stacking a second copy when the screen is already on top.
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
    NotificacionesPopover(
        viewModel = notificaciones,
        onDismiss = remember { { setPopoverNotificaciones(popoverNotificaciones, false) } },
        // Cierra el popover y abre la notificación elegida.
        onSelect = remember(abrirNotificacion) {
            { n: NotificacionResponse ->
                setPopoverNotificaciones(popoverNotificaciones, false)
                abrirNotificacion(n)
            }
        },
        isPopover = true,
    )
}

/**
 * `ayuda` abre el centro de ayuda en el navegador (no es una ruta del shell); el resto
 * navega por el callback de selección.
 */
private fun onScreenSelected(
    boxScope: BoxScope,
    onSelect: (Any) -> Unit,
    sections: List<Any>,
    uriHandler: UriHandler,
    screen: Screen,
) {
    // This matches the literal route string, so renaming that route sends help through normal
    // navigation instead.
    if (screen.route == "configuracion/ayuda") {
        // runCatching swallows any failure to open the browser, so selecting help never throws
        // here.
        boxScope.runCatching { uriHandler.openUri("https://www.shop.example/acceso") }
    } else {
        onSelect(desktopEntryFor(screen, sections))
    }
}
