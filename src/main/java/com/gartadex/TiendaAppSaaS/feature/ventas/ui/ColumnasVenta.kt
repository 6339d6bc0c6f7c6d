/*
 * Holds the column sizing for a sales table, with fixed Dp widths for the date and day columns and
 * Float values for the rest.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.ui.unit.Dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * Stores compacta and ocultarCliente, but neither one changes any size held here.
 */
internal class ColumnasVenta(
    val compacta: Boolean,
    val ocultarCliente: Boolean = false
) {
    val fecha: Dp = Dimens.ventasFechaColumnWidth
    val documento: Float = 1.8f
    val dia: Dp = Dimens.ventasDiaColumnWidth
    val cliente: Float = 2.4f
    val cajero: Float = 1.1f
    val modalidad: Float = 0.9f
    val estado: Float = 1.1f
    val pago: Float = 1.1f
    val tipo: Float = 1.0f
    val total: Float = 1.1f
}
