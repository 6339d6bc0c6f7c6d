package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

/**
 * Qué campos se imprimen sobre la etiqueta.
 */
data class CamposEtiqueta(
    val mostrarNombre: Boolean = true,
    val mostrarPrecio: Boolean = true,
    val mostrarTextoLibre: Boolean = false,
    val mostrarUnidadNombre: Boolean = false,
    val mostrarUnidadAbreviatura: Boolean = false,
)
