/*
 * Serializable value carrying a name, width and height in millimetres, an optional etiquetaTamano
 * and margen, and a list of ElementoEtiquetaRequest entries.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.request

import kotlinx.serialization.Serializable

/**
 * The kotlinx serialization plugin requires ElementoEtiquetaRequest to be serializable as well, or
 * this class will not compile.
 */
@Serializable
data class GuardarPlantillaEtiquetaRequest(
    val nombre: String,
    val anchoMm: Double,
    val altoMm: Double,
    val etiquetaTamano: String?,
    val margen: Double?,
    val elementos: List<ElementoEtiquetaRequest>
)
