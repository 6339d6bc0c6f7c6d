/*
 * Holds combo table column sizes: fixed relative weights that ignore compacta, plus fixed price
 * and stock widths that shrink when compacta is true.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Pesos proporcionales de cada columna. */
internal class ColumnasCombo(val compacta: Boolean) {
    val nombre = 2.8f
    val codigo = 1.4f
    val etiqueta = 1.5f
    val precio = 1.3f
    val estado = 1.2f
    val precioW: Dp = if (compacta) 110.dp else 140.dp
    val stockW: Dp = if (compacta) 80.dp else 100.dp
}
