/*
 * Holds one customer's aggregated purchase figures: total, ticket count, average ticket and last
 * purchase time, plus an optional business name.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDateTime

data class TopCliente(
    val clienteId: Long,
    val nombre: String,
    val negocio: String?,
    val total: Decimal,
    val tickets: Long,
    val ticketPromedio: Decimal,
    val ultimaCompra: LocalDateTime,
)
