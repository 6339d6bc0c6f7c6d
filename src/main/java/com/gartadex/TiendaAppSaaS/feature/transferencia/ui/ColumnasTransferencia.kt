/*
 * Fixed column sizes for the transfer list: a 32dp avatar plus relative weights.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Layout de columnas del listado de transferencias.
 */
internal class ColumnasTransferencia(val compacta: Boolean) {
    val avatar: Dp = 32.dp
    /**
     * Relative: codigo at 1.2 takes about 1.7 times the share of items at 0.7.
     */
    val fecha: Float = 1.0f
    val hora: Float = 0.9f
    val codigo: Float = 1.2f
    val origen: Float = 1.1f
    val destino: Float = 1.1f
    val encargado: Float = 1.3f
    val items: Float = 0.7f
    val valor: Float = 1.2f
    val estado: Float = 1.1f
}
