package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Ancho de papel del ticket: etiqueta visible, código guardado y
 * columnas de texto por renglón.
 */
enum class PapelTicket(val etiqueta: String, val codigo: String, val columnas: Int) {
    /**
     * Each row holds 32 text characters on 58 mm paper.
     */
    MM58("58 mm", "MM_58", 32),
    /**
     * 48 columns is one and a half times the 58 mm width.
     */
    MM80("80 mm", "MM_80", 48);
}
