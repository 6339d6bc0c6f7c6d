package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Answer of PATCH inventario/lotes/{id}/vencimiento: the lot as it stands after the change.
 */
@Serializable
data class VencimientoLoteActualizadoResponse(
    val loteId: Long = 0,
    val numeroLote: String? = null,
    val fechaVencimiento: String? = null
)
