package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Pesos de columna de la tabla de bodegas; el avatar tiene ancho fijo. */
internal class ColumnasBodega(val compacta: Boolean) {
    val avatar: Dp = 32.dp
    /**
     * Weights are relative: nombre gets twice the share of codigo.
     */
    val codigo = 1f
    val nombre = 2f
    val tipo = 1.2f
    val principal = 0.8f
    val estado = 1f
    val ventaDirecta = 1.2f
}
