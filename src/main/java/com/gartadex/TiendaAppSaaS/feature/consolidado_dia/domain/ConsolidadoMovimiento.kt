/*
 * Holds one movement for the daily consolidation and works out from its type text whether it
 * counts as income.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

import kotlinx.datetime.LocalDateTime

data class ConsolidadoMovimiento(
    val numeroMovimiento: String,
    val fechaMovimiento: LocalDateTime?,
    val tipoMovimiento: String?,
    val descripcion: String,
    val nombreUsuario: String,
    val monto: Decimal
) {
    val esIngreso: Boolean
        get() {
            // A case-insensitive substring match, so "ingreso caja" gives true, while a null type
            // gives false because null == true is false.
            return tipoMovimiento?.contains("INGRESO", ignoreCase = true) == true
        }
}
