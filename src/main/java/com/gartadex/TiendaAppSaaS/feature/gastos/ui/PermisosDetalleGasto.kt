/*
 * Holds two independent flags, editar and anular, for an expense detail.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

data class PermisosDetalleGasto(
    val editar: Boolean,
    val anular: Boolean,
)
