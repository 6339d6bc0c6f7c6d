/*
 * One client-type segment row, with a client count, an optional registered count, sales and a pct
 * value.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class SegmentoTipo(
    val tipo: String,
    val clientes: Long,
    val registrados: Long?,
    val ventas: Decimal,
    val pct: Decimal,
)
