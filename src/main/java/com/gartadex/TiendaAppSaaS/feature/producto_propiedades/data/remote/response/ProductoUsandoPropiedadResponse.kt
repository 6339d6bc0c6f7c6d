/*
 * Decodes one record with a required id; a missing codigoInterno becomes null, a missing nombre
 * becomes "".
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class ProductoUsandoPropiedadResponse(
    val id: Long,
    val codigoInterno: String? = null,
    val nombre: String = ""
)
