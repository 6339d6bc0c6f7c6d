/*
 * Maps paper-width codes to display labels. fromCodigo returns MM_60 for a null or unrecognised
 * code.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

enum class AnchoPapelUi(val label: String, val codigo: String) {
    MM_60("60 mm", "MM_60"),
    MM_80("80 mm", "MM_80");

    companion object {
        fun fromCodigo(codigo: String?): AnchoPapelUi =
            entries.firstOrNull { it.codigo == codigo } ?: MM_60
    }
}
