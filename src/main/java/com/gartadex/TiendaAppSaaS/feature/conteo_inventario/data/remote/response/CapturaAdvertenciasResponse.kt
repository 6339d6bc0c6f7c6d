/*
 * Decodes two capture warning flags with kotlinx.serialization, and a field missing from the
 * payload reads as false.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class CapturaAdvertenciasResponse(
    val sinCostoReferencia: Boolean = false,
    val noControlaStock: Boolean = false,
)
