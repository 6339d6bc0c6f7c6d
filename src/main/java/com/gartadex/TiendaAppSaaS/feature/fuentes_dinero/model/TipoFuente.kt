/*
 * Money-source types, parsed leniently from raw strings and shown as readable labels.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model

enum class TipoFuente {
    CAJA_OPERATIVA,
    CAJA_MAYOR,
    BANCO,
    BOVEDA,
    FONDO,
    OTRO;

    companion object {
        /**
         * Matches the exact, case-sensitive constant name, so null or unknown text yields OTRO.
         */
        fun from(raw: String?): TipoFuente = entries.find { it.name == raw } ?: OTRO
    }

    /**
     * For example, CAJA_OPERATIVA becomes "Caja operativa".
     */
    val etiqueta: String
        get() = name.replace("_", " ").lowercase().replaceFirstChar { it.uppercaseChar() }
}
