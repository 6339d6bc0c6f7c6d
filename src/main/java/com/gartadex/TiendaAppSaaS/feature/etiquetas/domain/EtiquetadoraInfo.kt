package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

/**
 * Width and height are nullable separately, so one may be known without the other.
 */
data class EtiquetadoraInfo(
    /** Nombre de la etiquetadora. */
    val nombre: String,
    /** Último ancho, en mm (puede ser null). */
    val ultimoAnchoMm: Double?,
    /** Último alto, en mm (puede ser null). */
    val ultimoAltoMm: Double?
)
