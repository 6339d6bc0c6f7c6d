/*
 * Serializable request body with a required motivoAnulacion text and an optional
 * fuenteDevolucionId that defaults to null.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class AnularCompraRequest(
    val motivoAnulacion: String,
    val fuenteDevolucionId: Long? = null
)
