/*
 * Serializable request body carrying a single string field, motivoAnulacion.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class AnularAjusteCompraRequest(
    val motivoAnulacion: String,
)
