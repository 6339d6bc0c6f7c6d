package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** @param icono opcional: acompaña al texto. */
internal class EstadoVisual(
    val texto: String,
    val color: Color,
    val icono: ImageVector?,
) {
}
