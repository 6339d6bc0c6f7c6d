/*
 * Serializable payload carrying a barcode string, a variant description and an optional
 * hexadecimal color.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class CrearCodigoBarrasRequest(
    val codigoBarras: String,
    val descripcionVariante: String,
    val colorHexadecimal: String? = null
)
