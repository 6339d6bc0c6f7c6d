/*
 * Serializable item setting one property's value by option id or free text; both are optional.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ValorPropiedadItemRequest(
    val propiedadId: Long,
    val opcionId: Long? = null,
    val valorTexto: String? = null
)
