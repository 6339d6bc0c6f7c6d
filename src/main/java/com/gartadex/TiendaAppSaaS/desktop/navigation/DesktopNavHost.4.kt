package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel
import kotlinx.coroutines.flow.MutableStateFlow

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
    // Throws when no ViewModel store owner is provided.
    val sesionOwner = checkNotNull(LocalViewModelStoreOwner.current)
    // Fall back from the initial screen to the first visible one, and return before NavHost when
    // the list is empty, so nothing is drawn.
    val start = visible.firstOrNull { it.route == initialScreen.route } ?: visible.firstOrNull() ?: return

    // Remembered per controller so children get a stable lambda; launchSingleTop stops repeat taps
    // from stacking copies of the current screen.
    val irA: (Screen) -> Unit = remember(navController) {
        { screen: Screen -> navController.navigate(screen.route) { launchSingleTop = true } }
    }

    val clienteSolicitado = remember { mutableStateOf<Screen?>(null) }
    // Recomputed on every recomposition from the current visible list.
    val puedeAbrirClientes = visible.any { it.route == Screen.Clientes.route }

    NavHost(navController = navController, startDestination = start.route) {
        desktopGraph(clienteSolicitado, puedeAbrirClientes, sesionOwner, visible, onAbrirNotificaciones, deepLink, irA, onLogout, solicitudCaja, alertasInicio, alertasViewModel, onColumnaAlertasCabe, navController)
    }
}
