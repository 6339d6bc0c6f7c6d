package com.gartadex.TiendaAppSaaS.feature.producto.ui

/** Nivel de detalle del ticket. */
enum class FormatoTicket(val etiqueta: String) {
    /**
     * Reordering entries changes each ordinal and the order returned by entries.
     */
    COMPACTO("Compacto"), DETALLADO("Detallado"), EXTENDIDO("Extendido");
}
