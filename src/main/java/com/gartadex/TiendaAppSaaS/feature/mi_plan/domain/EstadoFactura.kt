/*
 * Parses a raw string, ignoring case, into PENDIENTE, VENCIDA or PAGADA. Null, unmatched input or
 * the text "desconocido" all fall back to DESCONOCIDO.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

enum class EstadoFactura {
    PENDIENTE, VENCIDA, PAGADA, DESCONOCIDO;
    companion object {
        fun from(raw: String?) = entries.firstOrNull {
            it.name == raw?.uppercase() && it != DESCONOCIDO
        } ?: DESCONOCIDO
    }
}
