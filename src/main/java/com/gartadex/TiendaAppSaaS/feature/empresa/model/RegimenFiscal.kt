package com.gartadex.TiendaAppSaaS.feature.empresa.model

/**
 * Régimen fiscal de la empresa.
 * [label] es el texto visible; [codigo] es el código del régimen.
 */
enum class RegimenFiscal(val label: String, val codigo: String) {
    GENERAL("Régimen General (12%)", "GENERAL"),
    PEQUENO_CONTRIBUYENTE("Pequeño Contribuyente (5%)", "PEQUEÑO_CONTRIBUYENTE");

    companion object {
        /**
         * Matches codigo exactly, not the enum name; null or unknown codes yield null.
         */
        fun fromCodigo(codigo: String?): RegimenFiscal? = entries.find { it.codigo == codigo }
    }
}
