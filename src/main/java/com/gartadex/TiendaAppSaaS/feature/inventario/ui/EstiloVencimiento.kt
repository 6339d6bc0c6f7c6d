package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Paleta de color e icono por nivel de vencimiento.
 */
private class EstiloVencimiento(
    val fondo: Color,
    val color: Color,
    val icono: ImageVector
)
