package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.destinations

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
    val permisosState = sessionManager.permisos.collectAsState()
    val userInfoState = sessionManager.userInfo.collectAsState()
    val rolesState = sessionManager.roles.collectAsState()
    val nivelInventarioState = sessionManager.nivelInventario.collectAsState()

    val permisos = desktopNavigationPermisos(permisosState)
    val roles = desktopNavigationRoles(rolesState)
    val nivelInventario = desktopNavigationNivelInventario(nivelInventarioState)
    // The menu is rebuilt only when permissions, roles or inventory level change; navItems follow
    // it.
    val menuSections = remember(permisos, roles, nivelInventario) {
        desktopMenuForPermissions(
            permisos = permisos,
            roles = roles,
            nivelInventario = nivelInventario
        )
    }
    val navItems = remember(menuSections) { destinations(menuSections) }
    val puedeCambiarEmpresa by sessionManager.puedeCambiarEmpresa.collectAsState()
    // Null while no user info is present; the key then treats null as the session.
    val sessionId = desktopNavigationUserInfo(userInfoState)?.sessionId

    // A new session or a changed set of routes starts a fresh ViewModel scope.
    key(sessionId, navItems.map { it.route }) {
        // Remembered inside the key block, so each sessionId and route list gets its own new
        // store.
        val owner = remember {
            object : ViewModelStoreOwner {
                override val viewModelStore = ViewModelStore()
            }
        }
        // Leaving composition, including when the key changes, clears this store so the old
        // scope's ViewModels get onCleared instead of lingering with stale session data.
        DisposableEffect(owner) {
            onDispose { owner.viewModelStore.clear() }
        }

        // viewModel() calls in the content resolve to this owner, so their lifetime matches the
        // key above.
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

private const val FACTURAS_PENDIENTES_KEY = "facturas-pendientes"

private const val INICIO_ALERTAS_KEY = "inicio-alertas"

private const val AVISOS_SESION_KEY = "avisos-sesion"
