/*
 * Serializable request body that holds only one required string, motivoAnulacion.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class AnularPagoRequest(
    val motivoAnulacion: String
)
