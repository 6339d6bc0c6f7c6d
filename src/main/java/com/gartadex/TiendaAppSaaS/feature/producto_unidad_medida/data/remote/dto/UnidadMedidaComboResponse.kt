/*
 * Unit-of-measure option decoded by kotlinx.serialization; any field missing from the input takes
 * the default shown.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UnidadMedidaComboResponse(
    val id: Long = 0,
    val nombre: String? = null,
    val abreviatura: String? = null,
    val codigoSistema: String? = null,
    val icono: String? = null,
) {
    /**
     * Null or blank nombre falls back to abreviatura, then to an empty string.
     */
    val etiqueta: String
        get() = nombre?.takeIf { it.isNotBlank() } ?: abreviatura.orEmpty()
}
