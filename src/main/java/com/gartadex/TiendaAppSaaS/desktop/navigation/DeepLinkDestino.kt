package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission

/**
 * Ubicación a la que aterriza una notificación de escritorio, ya resuelta, incluido el
 * permiso que se exige para verla.
 */
data class DeepLinkDestino(
    val ruta: String,
    val modulo: String,
    val permiso: AppPermission?,
    val abreDetalle: Boolean,
)
