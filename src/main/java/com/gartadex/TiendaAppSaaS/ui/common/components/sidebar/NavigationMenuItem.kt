/*
 * Describes one sidebar entry: its target screen, its icon, its nested child entries (none by
 * default) and its availability (active by default).
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.sidebar

import androidx.compose.ui.graphics.vector.ImageVector
import com.gartadex.TiendaAppSaaS.core.navigation.Screen

data class NavigationMenuItem(
    val destination: Screen,
    val icon: ImageVector,
    val children: List<NavigationMenuItem> = emptyList(),
    val availability: ModuleAvailability = ModuleAvailability.ACTIVE
)
