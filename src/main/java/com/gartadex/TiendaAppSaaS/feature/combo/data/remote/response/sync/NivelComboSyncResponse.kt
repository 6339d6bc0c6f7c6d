/*
 * Holds one combo level received during sync, including its nested figura entries, as a
 * kotlinx.serialization model.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync

import kotlinx.serialization.Serializable

/**
 * Only id is required; every other property defaults to null, so keys absent from the payload
 * decode as null instead of failing.
 */
@Serializable
data class NivelComboSyncResponse(
    val id: Long,
    val nombre: String? = null,
    val nombreUnidadMedidaId: Long? = null,
    val unidadMedidaRepartoId: Long? = null,
    val topeCantidad: Double? = null,
    val cantidadMinima: Double? = null,
    val precioVenta: Double? = null,
    val pesoPlano: Boolean? = null,
    val orden: Int? = null,
    val figuras: List<FiguraNivelSyncResponse>? = null
)
