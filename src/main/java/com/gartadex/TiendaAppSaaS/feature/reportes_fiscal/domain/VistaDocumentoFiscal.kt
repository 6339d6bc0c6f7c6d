package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

/**
 * Qué documentos fiscales se muestran. Enum propio del dominio fiscal.
 */
enum class VistaDocumentoFiscal(val etiqueta: String) {
    /**
     * etiqueta is display text; EMITIDOS and ANULADOS carry feminine labels.
     */
    VIGENTES("Vigentes"),
    EMITIDOS("Emitidas"),
    ANULADOS("Anuladas"),
}
