/*
 * Sizes the columns of a balance-document list: fecha gets a fixed Dp width from Dimens, and the
 * six other columns get Float factors.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.ui.unit.Dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

internal class ColumnasSaldo(val compacta: Boolean) {
    val documento: Float = 2.0f
    val fecha: Dp = Dimens.ventasFechaColumnWidth
    val vence: Float = 1.4f
    val estado: Float = 1.2f
    val total: Float = 1.0f
    val pagado: Float = 1.0f
    val saldo: Float = 1.2f
}
