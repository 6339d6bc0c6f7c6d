package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import androidx.compose.ui.graphics.vector.ImageVector

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission

/**
 * Shortcut entry; it is shown to every user unless permiso is set.
 */
data class InicioAtajo(
    val route: String,
    val title: String,
    val description: String,
    val icon: ImageVector,
    /**
     * Solo se muestra si el usuario tiene este permiso. `null` = siempre visible.
     */
    val permiso: AppPermission? = null,
)
