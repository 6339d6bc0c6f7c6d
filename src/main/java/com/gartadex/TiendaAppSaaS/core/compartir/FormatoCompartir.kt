/*
 * Four share formats, ticket or letter as PNG or PDF, each with a label and description.
 */
package com.gartadex.TiendaAppSaaS.core.compartir

enum class FormatoCompartir(val etiqueta: String, val descripcion: String) {
    TICKET_PNG("Ticket imagen", "Se ve en el chat"),
    CARTA_PNG("Carta imagen", "Se ve en el chat"),
    TICKET_PDF("Ticket PDF", "Documento"),
    CARTA_PDF("Carta PDF", "Documento");

    companion object {
        /**
         * Exact name match; null or unknown gives null.
         */
        fun desde(nombre: String?): FormatoCompartir? = entries.find { it.name == nombre }
    }
}
