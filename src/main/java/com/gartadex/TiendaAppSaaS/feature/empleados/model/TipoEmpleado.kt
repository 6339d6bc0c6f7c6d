/*
 * Employee type with a display label; from() matches exact constant names and falls back to
 * FORMAL.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.model

enum class TipoEmpleado(val label: String) {
    FORMAL("Formal"),
    JORNAL("Jornal"),
    INFORMAL("Informal");

    companion object {
        fun from(value: String): TipoEmpleado =
            entries.firstOrNull { it.name == value } ?: FORMAL
    }
}
