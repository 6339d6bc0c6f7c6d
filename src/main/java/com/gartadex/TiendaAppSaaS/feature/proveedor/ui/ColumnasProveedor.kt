package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * Anchos de la tabla de proveedores: avatar y acciones son fijos, el resto son pesos.
 */
internal class ColumnasProveedor(val compacta: Boolean) {
    val avatar = 32.dp
    /**
     * Weights are relative to each other: nombre at 2.5 gets about 2.3 times nit's width.
     */
    val nombre = 2.5f
    val nit = 1.1f
    val direccion = 2.0f
    val visita = 1.1f
    val saldo = 1.2f
    val estado = 0.9f
    val acciones = Dimens.controlHeight + Dimens.spaceSmall
}
