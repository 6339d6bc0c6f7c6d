package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/**
 * Marca de la impresora térmica. Define cómo se imprimen el QR y el código de
 * barras en el ticket:
 *  - [EPSON]: la impresora dibuja QR y código de barras con sus comandos nativos.
 *  - [GENERICA]: SAT, Xprinter, 3nStar y otras ESC/POS; el QR y el código de
 *    barras se imprimen como imagen.
 */
enum class MarcaImpresora(val label: String, val descripcion: String) {
    /**
     * descripcion repeats the printing rule in the class doc; update both together if QR or
     * barcode handling changes.
     */
    EPSON("Epson", "La impresora dibuja el QR y el código de barras con sus comandos nativos."),
    GENERICA("Genérica (ESC/POS)", "SAT, Xprinter, 3nStar y otras. El QR y el código de barras se imprimen como imagen.")
}
