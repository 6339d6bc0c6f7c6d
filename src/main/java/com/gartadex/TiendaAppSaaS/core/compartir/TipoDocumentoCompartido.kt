/*
 * Kinds of shared document, each with a lowercase Spanish label.
 */
package com.gartadex.TiendaAppSaaS.core.compartir

enum class TipoDocumentoCompartido(val etiqueta: String) {
    FACTURA("factura"),
    COTIZACION("cotización"),
    COMPROBANTE("comprobante")
}
