/*
 * Pairs an icon, title and description with the click callback to run.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class OpcionDocumento(
    val icono: ImageVector,
    val titulo: String,
    val descripcion: String,
    val onClick: () -> Unit
)
