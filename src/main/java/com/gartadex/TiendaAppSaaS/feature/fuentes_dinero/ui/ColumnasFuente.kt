package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * Pesos y tamaños de columna de la grilla de fuentes: avatar y acciones en Dp,
 * el resto como pesos relativos.
 */
internal class ColumnasFuente(val compacta: Boolean) {
    val avatar = 32.dp
    /**
     * Weights sum to 7.1, so nombre gets 2.5/7.1, about 35% of the flexible width.
     */
    val nombre = 2.5f
    val codigo = 1.0f
    val tipo = 1.3f
    val saldo = 1.2f
    val estado = 1.1f
    /**
     * Fixed width of one control height plus a small gap.
     */
    val acciones = Dimens.controlHeight + Dimens.spaceSmall
}
