/*
 * Renders a sidebar preview in which the sidebar and a placeholder desktop panel share one locally
 * held selection. Navigating or logging out in the sidebar replaces that selection, and the panel
 * then shows the chosen screen's title and its parent group.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.ui.common.components.appOverlapStart
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.PendienteEscritorioView
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.AppNavigationSidebar
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.NavigationMenuSection
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.destinations
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.parentTitle

@Composable
fun NavigationSidebarPreviewContent(
    sections: List<NavigationMenuSection>,
    initiallyExpanded: Boolean = true
) {
    // Keying remember on sections resets the selection to the first destination whenever a
    // different section list arrives; first() throws when the sections hold no destinations, so at
    // least one is required.
    var selected by remember(sections) { mutableStateOf(sections.destinations().first()) }
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colorScheme.background),
        verticalAlignment = Alignment.Top
    ) {
        // Logging out does not leave the preview; it selects a pending screen routed "logout", so
        // the panel shows its title.
        AppNavigationSidebar(
            sections = sections,
            selectedRoute = selected.route,
            onNavigate = { selected = it },
            onLogout = { selected = Screen.Pending("logout", "Cerrar sesión") },
            initiallyExpanded = initiallyExpanded
        )
        // weight(1f) gives the panel all width the sidebar leaves, and appOverlapStart receives
        // the sidebar handle's overflow dimension.
        PendienteEscritorioView(
            titulo = selected.title,
            grupo = sections.parentTitle(selected.route),
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .appOverlapStart(Dimens.sidebarHandleOverflow)
        )
    }
}
