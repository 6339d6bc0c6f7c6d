/*
 * Shows the desktop navigation menu through the shared sidebar preview content, in three IDE
 * previews and a runnable desktop window. The previews reuse the same sections and vary only the
 * expanded flag or the theme mode.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation.preview

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.compose.ui.window.Window
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.desktop.navigation.desktopNavigationMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.preview.NavigationSidebarPreviewContent

/**
 * 1280 by 800 dp matches the window size in main.
 */
@Preview(
    name = "Menú de producción",
    widthDp = 1280,
    heightDp = 800,
    showBackground = true
)
@Composable
fun DesktopMenuExpandedPreview() {
    TiendaAppSaaSTheme {
        NavigationSidebarPreviewContent(
            sections = desktopNavigationMenu
        )
    }
}

@Preview(
    name = "Rail de producción",
    widthDp = 1280,
    heightDp = 800,
    showBackground = true
)
@Composable
fun DesktopMenuRailPreview() {
    TiendaAppSaaSTheme {
        // Only preview that passes initiallyExpanded = false; the others leave it at its default.
        NavigationSidebarPreviewContent(
            sections = desktopNavigationMenu,
            initiallyExpanded = false
        )
    }
}

@Preview(
    name = "Menú oscuro",
    widthDp = 1280,
    heightDp = 800,
    showBackground = true
)
@Composable
fun DesktopMenuDarkPreview() {
    // Forces dark mode; the other previews use the theme's default mode.
    TiendaAppSaaSTheme(
        themeMode = ThemeMode.DARK
    ) {
        NavigationSidebarPreviewContent(
            sections = desktopNavigationMenu
        )
    }
}

/**
 * Runs the expanded preview in a real desktop window; closing it calls exitApplication to end the
 * program.
 */
fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        state = rememberWindowState(width = 1280.dp, height = 800.dp),
        title = "MiTienda — Vista previa del menú"
    ) {
        DesktopMenuExpandedPreview()
    }
}
