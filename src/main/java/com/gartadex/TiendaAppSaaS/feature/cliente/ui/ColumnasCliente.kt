/*
 * Sizes the columns of a customer list: avatar and acciones get fixed Dp widths, and the six other
 * columns get Float factors.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

internal class ColumnasCliente(val compacta: Boolean) {
    val avatar: Dp = 32.dp
    val nombre: Float = 2.8f
    val nit: Float = 1.2f
    val telefono: Float = 1.2f
    val tipo: Float = 1.0f
    val saldo: Float = 1.3f
    val estado: Float = 0.9f
    /**
     * Summing two shared Dimens values keeps this width in step with the design system's control
     * height and small spacing.
     */
    val acciones: Dp = Dimens.controlHeight + Dimens.spaceSmall
}
