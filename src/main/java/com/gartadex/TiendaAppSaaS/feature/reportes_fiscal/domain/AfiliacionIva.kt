package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Afiliación IVA del tenant: "PEQ" = pequeño contribuyente; cualquier otro
 * código se trata como IVA general.
 */
enum class AfiliacionIva {
    /**
     * Also returned by desdeCodigo for null, blank or any unrecognized code.
     */
    GENERAL,
    PEQUENO_CONTRIBUYENTE;

    /**
     * desdeCodigo trims and uppercases first, so " peq " still maps to PEQUENO_CONTRIBUYENTE.
     */
    companion object {
        /** Tasa de IVA aplicable al Pequeño Contribuyente (5%). */
        val TASA_PEQUENO: Decimal = Decimal("0.05")

        /** Decide la afiliación a partir del código fiscal ("PEQ" o cualquier otro). */
        fun desdeCodigo(codigo: String?): AfiliacionIva =
            if (codigo?.trim()?.uppercase() == "PEQ") PEQUENO_CONTRIBUYENTE else GENERAL
    }
}
