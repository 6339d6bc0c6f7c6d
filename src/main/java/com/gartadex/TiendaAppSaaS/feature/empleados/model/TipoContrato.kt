/*
 * Contract type with a display label; from() matches exact constant names and falls back to
 * COMPLETO.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.model

enum class TipoContrato(val label: String) {
    COMPLETO("Tiempo completo"),
    PARCIAL("Tiempo parcial"),
    TEMPORAL("Temporal");

    companion object {
        fun from(value: String): TipoContrato =
            entries.firstOrNull { it.name == value } ?: COMPLETO
    }
}
