/*
 * Holds the column sizes for a property row: the icon and action slots get fixed Dp sizes, and the
 * text columns get unitless relative factors.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

class ColumnasPropiedad(val compacta: Boolean) {
    val icono: Dp = 40.dp
    val nombre = 2.5f
    val tipo = 1.3f
    val unidad = 1f
    val variante = 1f
    val estado = 1f
    val acciones: Dp = Dimens.controlHeight + Dimens.spaceSmall
}
