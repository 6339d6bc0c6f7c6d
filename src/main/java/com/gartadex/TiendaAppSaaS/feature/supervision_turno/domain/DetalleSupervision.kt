/*
 * Immutable value holding a title, a concept, an optional amount, blocks, and links that default
 * to none.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class DetalleSupervision(
    val titulo: String,
    val concepto: String,
    val monto: Decimal?,
    val bloques: List<BloqueSupervision>,
    val vinculos: List<VinculoSupervision> = emptyList()
)
