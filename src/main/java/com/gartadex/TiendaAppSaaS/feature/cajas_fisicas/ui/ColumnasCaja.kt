package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

// Anchos y pesos de las columnas del renglón de la lista
internal class ColumnasCaja(val compacta: Boolean) {
    val avatar: Dp = 32.dp
    /**
     * These Float weights total 6.9, so nombre takes about 36% of the weighted width.
     */
    val nombre = 2.5f
    val codigo = 1f
    val modo = 1f
    val operativo = 1.3f
    val estado = 1.1f
    val acciones: Dp = Dimens.controlHeight + Dimens.spaceSmall
}
