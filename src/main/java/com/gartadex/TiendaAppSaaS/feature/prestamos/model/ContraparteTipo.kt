/*
 * Kinds of counterparty a loan can have, each with a singular label and a plural short label.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.model

enum class ContraparteTipo(
    val label: String,
    val labelCorto: String,
) {
    CLIENTE(
        label = "Cliente",
        labelCorto = "Clientes"
    ),
    EMPLEADO(
        label = "Empleado",
        labelCorto = "Empleados"
    ),
    USUARIO(
        label = "Usuario del sistema",
        labelCorto = "Usuarios"
    ),
    PERSONA(
        label = "Persona",
        labelCorto = "Personas"
    );

    companion object {
        /**
         * Display order, unlike declaration order: PERSONA comes first.
         */
        val ordenUi = listOf(
            PERSONA,
            CLIENTE,
            EMPLEADO,
            USUARIO
        )

        /**
         * Matches the exact, case-sensitive constant name; null or unknown input such as "cliente"
         * falls back to PERSONA.
         */
        fun from(value: String?): ContraparteTipo {
            return entries.firstOrNull { it.name == value } ?: PERSONA
        }
    }
}
