package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import androidx.navigation.NavGraph.Companion.findStartDestination

import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus

import kotlinx.coroutines.flow.MutableStateFlow

import org.koin.core.context.GlobalContext

/**
 * Si hay una intención de abrir desde una notificación, navega a su módulo comprobando el
 * permiso y emitiendo [OverlayMessages] para los casos que no se pueden seguir (módulo que
 * todavía no existe en desktop, o sin permiso). El target pendiente se limpia, salvo cuando el
 * destino abre un detalle y el link trae referenciaId.
 */
internal suspend fun abrirDeepLink(
    deepLink: MutableStateFlow<PendingDeepLink?>,
    navController: NavHostController,
    pendiente: State<PendingDeepLink?>,
    visible: List<Screen>,
    permisos: State<Set<String>>,
) {
    // Nothing pending: returns without clearing deepLink or emitting any message.
    val link = pendiente.value ?: return

    // If no UiMessageBus is registered, warnings are skipped but the pending link is still
    // cleared.
    val avisos = GlobalContext.get().getOrNull<UiMessageBus>()

    val destino = DeepLinkResolver.resolver(link)
    // A destination whose route is not in visible falls to the last branch and reports "Sin
    // acceso", like a missing permission.
    val pantalla = destino?.let { d -> visible.firstOrNull { it.route == d.ruta } }

    when {
        destino == null -> {
            deepLink.value = null
            avisos?.emit(
                OverlayMessages.advertencia(
                    "No disponible en escritorio",
                    "Esta notificación abre un módulo que todavía no está en la versión de escritorio."
                )
            )
        }
        // A null permiso means the destination needs no permission.
        pantalla != null && (destino.permiso == null || permisos.value.contains(destino.permiso.key)) -> {
            navController.navigate(pantalla.route) {
                // Popping to the start destination with saved state, plus launchSingleTop and
                // restoreState, keeps one copy of each module on the back stack.
                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
            if (!destino.abreDetalle || link.referenciaId == null) {
                deepLink.value = null
            } // con referenciaId el pendiente se conserva
        }
        else -> {
            deepLink.value = null
            avisos?.emit(
                OverlayMessages.advertencia(
                    "Sin acceso",
                    "No tienes permiso para abrir ${destino.modulo}."
                )
            )
        }
    }
}
