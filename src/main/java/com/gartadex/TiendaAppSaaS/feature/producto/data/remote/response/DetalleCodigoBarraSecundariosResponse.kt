/*
 * Serializable detail for a secondary barcode; every field has a default, so a payload missing any
 * of these keys still decodes.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class DetalleCodigoBarraSecundariosResponse(
    val id: Long = 0L,
    val codigoBarras: String = "",
    val descripcionVariante: String? = null,
    val colorHexadecimal: String? = null
)
