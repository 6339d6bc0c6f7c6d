/*
 * Names the ticket presets and their labels. fromCodigo falls back to ESTANDAR for a null or
 * unknown code, and CUSTOM marks a manually changed flag set.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

enum class PresetTicketUi(val label: String, val codigo: String) {
    MINIMO("Mínimo", "MINIMO"),
    ESTANDAR("Estándar", "ESTANDAR"),
    COMPLETO("Completo", "COMPLETO"),
    CUSTOM("Personalizado", "CUSTOM");

    companion object {
        fun fromCodigo(codigo: String?): PresetTicketUi =
            entries.firstOrNull { it.codigo == codigo } ?: ESTANDAR
    }
}
