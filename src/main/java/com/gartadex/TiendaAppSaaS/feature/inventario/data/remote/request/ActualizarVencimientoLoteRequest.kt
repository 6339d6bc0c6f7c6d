/*
 * Serializable request holding an optional expiry date, date-removal flag and lot number, each of
 * which defaults to null.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ActualizarVencimientoLoteRequest(
    val fechaVencimiento: String? = null,
    val quitarFecha: Boolean? = null,
    val numeroLote: String? = null
)
