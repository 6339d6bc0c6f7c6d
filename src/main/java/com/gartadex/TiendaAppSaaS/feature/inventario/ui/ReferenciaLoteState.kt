package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteReferenciaResponse

/** Estado de la consulta de referencia de un lote. */
data class ReferenciaLoteState(
    val loteId: Long,
    val isLoading: Boolean = true,
    val data: LoteReferenciaResponse? = null,
    val error: String? = null
)
