package com.gartadex.TiendaAppSaaS.feature.proveedor.model

/**
 * Naturaleza fiscal del proveedor.
 */
enum class RegimenFiscalProveedor {
    /**
     * Result of from() for null or any unknown name; matching is case-sensitive.
     */
    SIN_DEFINIR,
    GENERAL,
    PEQUENO_CONTRIBUYENTE,
    NO_ACREDITABLE;

    companion object {
        /** Busca por nombre exacto; si no coincide ninguno devuelve SIN_DEFINIR. */
        fun from(value: String?): RegimenFiscalProveedor =
            entries.firstOrNull { it.name == value } ?: SIN_DEFINIR
    }
}
