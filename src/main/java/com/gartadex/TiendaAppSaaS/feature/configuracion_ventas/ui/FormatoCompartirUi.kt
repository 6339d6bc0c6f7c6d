package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

/**
 * Formato con el que se comparten los comprobantes.
 */
enum class FormatoCompartirUi(
    val key: String,
    val label: String,
    val descripcion: String,
) {
    /**
     * Keys are persisted; renaming one makes stored values fall back to DEFAULT.
     */
    TICKET(
        key = "TICKET",
        label = "Ticket",
        descripcion = "Tirilla angosta, igual a la que sale de la impresora térmica"
    ),
    PROFESIONAL(
        key = "PROFESIONAL",
        label = "Profesional",
        descripcion = "Documento tamaño carta, para enviar por correo o archivar"
    );

    companion object {
        /** Formato usado cuando la clave no coincide con ninguna opción. */
        val DEFAULT = TICKET

        /**
         * Exact, case-sensitive match; null or "ticket" returns TICKET.
         */
        fun desdeKey(key: String?): FormatoCompartirUi =
            entries.firstOrNull { it.key == key } ?: DEFAULT
    }
}
