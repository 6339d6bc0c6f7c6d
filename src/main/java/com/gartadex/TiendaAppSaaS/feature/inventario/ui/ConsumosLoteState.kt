/*
 * Holds UI state for one lot's consumption summaries; a new instance starts loading, with neither
 * data nor error set.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.ConsumoLoteResumenResponse

data class ConsumosLoteState(
    val loteId: Long,
    val isLoading: Boolean = true,
    val data: List<ConsumoLoteResumenResponse>? = null,
    val error: String? = null
)
