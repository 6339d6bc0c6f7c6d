/*
 * Lists the item line layouts with labels naming one, two or three lines. fromCodigo returns
 * COMPACTO for a null or unrecognised code.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

enum class FormatoLineaItemUi(val label: String, val codigo: String) {
    COMPACTO("Compacto — 1 línea", "COMPACTO"),
    DETALLADO("Detallado — 2 líneas", "DETALLADO"),
    EXTENDIDO("Extendido — 3 líneas", "EXTENDIDO");

    companion object {
        fun fromCodigo(codigo: String?): FormatoLineaItemUi =
            entries.firstOrNull { it.codigo == codigo } ?: COMPACTO
    }
}
