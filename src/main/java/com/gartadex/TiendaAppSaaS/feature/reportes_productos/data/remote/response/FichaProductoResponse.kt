/*
 * Holds a product sheet decoded from a remote response by kotlinx.serialization; every field
 * defaults to null, so keys missing from the payload decode as null.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.serialization.Serializable

/**
 * Because every field is nullable, callers must handle null for each value, even id.
 */
@Serializable
data class FichaProductoResponse(
    val id: Long? = null,
    val nombre: String? = null,
    val categoriaNombre: String? = null,
    val imagenUrl: String? = null,
    val precioCostoReferencia: Decimal? = null,
    val unidadBaseNombre: String? = null,
    val unidadBaseAbreviatura: String? = null,
    val controlaStock: Boolean? = null,
    val stockActual: Decimal? = null
)
