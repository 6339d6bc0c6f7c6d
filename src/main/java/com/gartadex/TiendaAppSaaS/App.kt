/*
 * Lays out the app shell: a sidebar on the left and, beside it, the content of the menu screen
 * that matches the current route. App only adds the theme around AppContent. AppContent reads the
 * route from a NavHostController's back stack or, when none is given, from its own remembered
 * state. It resolves that route to a Screen from menu, then gives the sidebar the selected route
 * and a single navigation callback, and gives content the resolved screen.
 */
package com.gartadex.TiendaAppSaaS

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.core.navigation.destinoDe
import com.gartadex.TiendaAppSaaS.ui.common.components.AppVerticalDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.appOverlapStart
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.AppSidebar

/**
 * Takes the same parameters as AppContent and only wraps it in TiendaAppSaaSTheme, so the
 * MaterialTheme colors read further down come from that theme.
 */
@Composable
fun App(
    menu: List<Screen>,
    nombreUsuario: String? = "",
    onLogout: (() -> Unit)? = null,
    isLoggingOut: Boolean = false,
    navController: NavHostController? = null,
    navigationSidebar: (@Composable (String, (Screen) -> Unit) -> Unit)? = null,
    contentStartOverlap: Dp = 0.dp,

    content: @Composable (Screen) -> Unit
) {
    TiendaAppSaaSTheme {
        AppContent(
            menu = menu,
            nombreUsuario = nombreUsuario,
            onLogout = onLogout,
            isLoggingOut = isLoggingOut,
            navController = navController,
            navigationSidebar = navigationSidebar,
            contentStartOverlap = contentStartOverlap,
            content = content
        )
    }
}

@Composable
fun AppContent(
    menu: List<Screen>,
    nombreUsuario: String? = "",
    onLogout: (() -> Unit)? = null,
    isLoggingOut: Boolean = false,
    navController: NavHostController? = null,
    navigationSidebar: (@Composable (String, (Screen) -> Unit) -> Unit)? = null,
    contentStartOverlap: Dp = 0.dp,

    content: @Composable (Screen) -> Unit
) {

    // Fallback por si AppContent no recibe NavController
    val standaloneSelectedRoute = remember(menu) {
        // Keyed on menu, so passing a new menu list resets the standalone selection to its first
        // entry; it starts as null when menu is empty.
        mutableStateOf(menu.firstOrNull()?.route)
    }

    // With a controller, this recomposes whenever the top back stack entry changes, and the
    // standalone state is ignored.
    val currentRoute = if (navController != null) {
        navController.currentBackStackEntryAsState().value?.destination?.route
    } else {
        standaloneSelectedRoute.value
    }

    // If destinoDe finds no entry for the route, or the route is null, the first menu item is
    // used, so content always gets a screen while menu is non-empty.
    val selectedScreen = menu.destinoDe(currentRoute) ?: menu.firstOrNull()

    // selectedScreen and currentRoute are keys because the lambda compares against them in the
    // pop-back branch; leaving them out would keep stale values captured.
    val onNavigateToScreen: (Screen) -> Unit = remember(menu, navController, standaloneSelectedRoute, selectedScreen, currentRoute) {
        { screen: Screen ->

            val targetRoute: String = screen.route

            // Screens not present in menu are ignored, so the callback never leaves the sidebar's
            // entries.
            if (menu.any { it.route == targetRoute }) {

                if (navController == null) {
                    standaloneSelectedRoute.value = targetRoute

                } else if (
                    selectedScreen?.route == targetRoute &&
                    currentRoute != targetRoute
                ) {
                    // Reached when the current route resolves to the target entry but is a
                    // different route. Tapping that entry then pops back to its own route instead
                    // of pushing a second copy.
                    navController.popBackStack(
                        route = targetRoute,
                        inclusive = false
                    )

                } else {
                    // Switches sections like tabs: it pops to the start destination while saving
                    // the left section's stack, restores the target's saved stack, and avoids a
                    // duplicate on top.
                    navController.navigate(targetRoute) {
                        launchSingleTop = true
                        restoreState = true

                        popUpTo(navController.graph.findStartDestination().id) {
                            saveState = true
                        }
                    }
                }
            }
        }
    }

    CompositionLocalProvider(
        LocalContentColor provides MaterialTheme.colorScheme.onBackground
    ) {

        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {

            // A custom sidebar replaces both AppSidebar and the divider, and receives no user
            // name, logout or loading arguments.
            if (navigationSidebar != null) {
                navigationSidebar(
                    selectedScreen?.route ?: "",
                    onNavigateToScreen
                )

            } else {
                AppSidebar(
                    menu,
                    selectedScreen?.route ?: "",
                    onNavigateToScreen,
                    nombreUsuario = nombreUsuario,
                    onLogout = onLogout,
                    isLoggingOut = isLoggingOut
                )

                AppVerticalDivider()
            }

            // weight(1f) gives this column all the width the sidebar leaves, and
            // contentStartOverlap defaults to 0.dp.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .appOverlapStart(contentStartOverlap)
            ) {

                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // With an empty menu, selectedScreen is null and this area stays blank.
                    selectedScreen?.let { visibleScreen ->
                        content(visibleScreen)
                    }

                }
            }
        }
    }
}
