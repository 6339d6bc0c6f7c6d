/*
 * Holds one page of combos returned by a sync request, together with the paging counters and
 * server time that came with that page.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode a response that leaves fields
 * out; totals and serverTime stay null when absent.
 */
@Serializable
data class ComboSyncWrapperResponse(
    val combos: List<ComboSyncResponse> = emptyList(),
    val cantidadEnPagina: Int           = 0,
    val paginaActual:     Int           = 0,
    val tamano:           Int           = 0,
    val hayMasPaginas:    Boolean       = false,
    val totalCombos:      Long?         = null,
    val totalPaginas:     Int?          = null,
    val serverTime:       String?       = null
)
