/*
 * Decodes one secondary barcode; only id is required, and an omitted codigoBarras becomes empty
 * while descripcion becomes null.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.sync

import kotlinx.serialization.Serializable

@Serializable
data class CodigoBarraSecundarioResponse(
    val id: Long,
    val codigoBarras: String = "",
    val descripcion: String? = null
)
