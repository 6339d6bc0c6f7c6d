/*
 * Holds the data of one presentation that is needed to print its label. Its contenido method turns
 * that data into an EtiquetaContenido and adds the free text supplied by the caller.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

/**
 * Datos de una presentación para imprimir su etiqueta.
 */
data class EtiquetaPresentacion(
    val presentacionId: Long,
    val codigoBarras: String,
    val nombreProducto: String,
    val precio: String,
    val unidadNombre: String = "",
    val unidadAbreviatura: String = "",
    val nombrePresentacion: String = ""
) {
    /**
     * Only the barcode is trimmed. Every other field, including an empty default, is copied
     * unchanged into the resulting EtiquetaContenido.
     */
    fun contenido(textoLibre: String) = EtiquetaContenido(
        codigoBarras = codigoBarras.trim(),
        nombre = nombreProducto,
        precio = precio,
        textoLibre = textoLibre,
        unidadNombre = unidadNombre,
        unidadAbreviatura = unidadAbreviatura,
        nombrePresentacion = nombrePresentacion
    )
}
