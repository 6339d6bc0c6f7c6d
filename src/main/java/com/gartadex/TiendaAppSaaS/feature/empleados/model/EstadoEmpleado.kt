/*
 * Employee status with a display label, the allowed moves between states, and a parser from
 * constant names that falls back to ACTIVO.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.model

enum class EstadoEmpleado(val label: String) {
    ACTIVO("Activo"),
    SUSPENDIDO("Suspendido"),
    DADO_DE_BAJA("Dado de baja");

    fun transicionesValidas(): List<EstadoEmpleado> = when (this) {
        ACTIVO      -> listOf(SUSPENDIDO, DADO_DE_BAJA)
        SUSPENDIDO  -> listOf(ACTIVO, DADO_DE_BAJA)
        // DADO_DE_BAJA allows no outgoing move, which matches esTerminal.
        DADO_DE_BAJA -> emptyList()
    }

    val esTerminal: Boolean get() = this == DADO_DE_BAJA
    val requiereMotivo: Boolean get() = this == SUSPENDIDO || this == DADO_DE_BAJA

    companion object {
        /**
         * Matches the exact constant name, so "activo" or any unknown value yields ACTIVO.
         */
        fun from(value: String): EstadoEmpleado =
            entries.firstOrNull { it.name == value } ?: ACTIVO
    }
}
