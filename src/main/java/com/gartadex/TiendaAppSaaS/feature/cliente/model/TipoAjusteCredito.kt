/*
 * Credit adjustment kinds, each pairing its string value with a display label.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.model

enum class TipoAjusteCredito(val value: String, val etiqueta: String) {
    SIN_AJUSTE("SIN_AJUSTE", "Sin ajuste"),
    ASIGNACION_INICIAL("ASIGNACION_INICIAL", "Asignación inicial"),
    AUMENTO("AUMENTO", "Aumento"),
    REDUCCION("REDUCCION", "Reducción"),
    BLOQUEO("BLOQUEO", "Bloqueado"),
    REACTIVACION("REACTIVACION", "Reactivado");

    companion object {
        /**
         * Exact, case-sensitive match on value; null or unknown input, such as "aumento", gives
         * SIN_AJUSTE.
         */
        fun from(value: String?) = entries.firstOrNull { it.value == value } ?: SIN_AJUSTE
    }
}
