package com.gartadex.TiendaAppSaaS.ui.common.components.sidebar

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.navigation.Screen

/**
 * Barra lateral armada desde secciones de menú: lista los destinos de [sections] (ver
 * [destinations]) en la [AppSidebar] y marca el de [selectedRoute]. La [AppSidebar] no se pliega:
 * [initiallyExpanded] no cambia nada.
 */
@Composable
fun AppNavigationSidebar(
    sections: List<NavigationMenuSection>,
    selectedRoute: String,
    onNavigate: (Screen) -> Unit,
    onLogout: () -> Unit,
    initiallyExpanded: Boolean = true,
    modifier: Modifier = Modifier,
) {
    AppSidebar(sections.destinations(), selectedRoute, onNavigate, modifier, onLogout = onLogout)
}
