/*
 * Parses a raw string, ignoring case, into MENSUAL or ANUAL. Null or unmatched input becomes
 * DESCONOCIDO.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

enum class CicloFacturacion {
    MENSUAL, ANUAL, DESCONOCIDO;
    companion object {
        fun from(raw: String?) = entries.firstOrNull {
            it.name == raw?.uppercase() && it != DESCONOCIDO
        } ?: DESCONOCIDO
    }
}
