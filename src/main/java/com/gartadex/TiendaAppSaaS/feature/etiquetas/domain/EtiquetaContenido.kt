package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

/**
 * Datos que se imprimen sobre una etiqueta.
 */
data class EtiquetaContenido(
    /** Valor codificado en la etiqueta (código de barras / código de la presentación). */
    val codigoBarras: String,
    /** Nombre del artículo, para imprimirlo en la etiqueta. */
    val nombre: String,
    /** Precio formateado para mostrar (ej. "$12.50"). */
    val precio: String,
    /** Bloque de texto libre (marca, origen, caducidad, leyenda). */
    val textoLibre: String,
    /** Nombre de la unidad de medida (ej. "Pieza"); "" por defecto. */
    val unidadNombre: String = "",
    /** Abreviatura de la unidad de medida (ej. "pz"); "" por defecto. */
    val unidadAbreviatura: String = "",
    /** Nombre de la presentación de venta (ej. "Caja c/12"); "" por defecto. */
    val nombrePresentacion: String = "",
)
