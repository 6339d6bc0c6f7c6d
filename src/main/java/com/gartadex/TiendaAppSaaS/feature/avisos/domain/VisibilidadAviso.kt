/*
 * Defines visibility levels ordered by rango; rangoDeRoles turns a user's roles into a rango,
 * which is then compared against each level's rango.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.domain

enum class VisibilidadAviso(val rango: Int, val etiqueta: String) {
    TODOS(0, "Todo el equipo"),
    SUPERVISOR_ARRIBA(1, "Supervisores y mandos"),
    GERENTE_ARRIBA(2, "Gerencia y administración"),
    SOLO_ADMIN(3, "Solo administración");

    fun visiblePara(rangoUsuario: Int): Boolean = rangoUsuario >= rango

    companion object {
        fun desde(raw: String?): VisibilidadAviso =
            entries.firstOrNull { it.name == raw } ?: TODOS

        /**
         * The highest role wins, so {"SUPERVISOR", "ADMIN"} gives 3; names are matched exactly,
         * and unmatched ones give 0.
         */
        fun rangoDeRoles(roles: Set<String>): Int = when {
            "ADMIN" in roles -> 3
            "GERENTE" in roles -> 2
            "SUPERVISOR" in roles -> 1
            else -> 0
        }

        fun visiblesPara(rangoUsuario: Int): List<VisibilidadAviso> =
            entries.filter { rangoUsuario >= it.rango }
    }
}
