/*
 * Decoded remote JSON for a label template: its name, millimetre size, optional margin, and the
 * elements on it.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization accepts JSON that omits any key;
 * elementos entries may be null.
 */
@Serializable
data class PlantillaEtiquetaResponse(
    val uuid: String? = null,
    val nombre: String = "",
    val anchoMm: Double = 0.0,
    val altoMm: Double = 0.0,
    val etiquetaTamano: String? = null,
    val margen: Double? = null,
    val elementos: List<ElementoEtiquetaJson?> = emptyList(),
    val fechaCreacion: String? = null,
    val fechaActualizacion: String? = null
)
