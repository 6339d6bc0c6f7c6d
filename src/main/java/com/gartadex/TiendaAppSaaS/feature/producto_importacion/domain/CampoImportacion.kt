package com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain

/** Campos del producto que el usuario puede mapear desde las columnas del
 *  archivo. Nombre y precio son obligatorios; el resto es opcional. */
enum class CampoImportacion(
    val titulo: String,
    val requerido: Boolean = false,
    val numerico: Boolean = false
) {
    /**
     * PRECIO, COSTO and EXISTENCIA are the only numerico fields; BARRAS and PROPIO codes are not
     * flagged numeric.
     */
    NOMBRE("Nombre", requerido = true),
    PRECIO("Precio de venta", requerido = true, numerico = true),
    BARRAS("Código de barras"),
    PROPIO("Código propio"),
    COSTO("Costo unitario", numerico = true),
    EXISTENCIA("Existencia", numerico = true)
}
