package com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CierreTicketResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem

/**
 * Closure ticket plus optional fields: amount left in the drawer with its
 * breakdown, and the transfers breakdown.
 */
data class ComprobanteCierre(
    val ticket: CierreTicketResponse,
    val montoDejado: Decimal? = null,
    val detalleDejado: List<DetalleEfectivoItem>? = null,
    val transferencias: List<TransferenciaCierre> = emptyList(),
    /** Admin que cerró el turno (null si no lo cerró un admin). */
    val cerradoPorAdmin: String? = null,
)
