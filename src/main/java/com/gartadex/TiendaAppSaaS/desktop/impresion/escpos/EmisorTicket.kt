package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FelResponse

/**
 * Resolución del emisor ("quién vende") para la cabecera de un ticket/recibo
 * térmico, a partir de los datos del FEL cuando la venta fue certificada, con
 * fallback a la identidad base de la empresa (`InfoDocumentoEmpresaResponse`).
 */
internal object EmisorTicket {

    /**
     * Valores que NO se consideran un NIT real (Consumidor Final). Se omiten
     * en la leyenda cuando la empresa no trae NIT utilizable.
     */
    private val NITS_PLACEHOLDER = setOf("CF", "C/F", "C.F.", "C.F")

    /**
     * Nombre principal del emisor. Con FEL: `nombreComercial` → `nombreEmisor`
     * → nombre comercial de la empresa → nombre fiscal de la empresa.
     * Sin FEL: solo el nombre comercial de la empresa.
     */
    fun nombrePrincipal(fel: FelResponse?, info: InfoDocumentoEmpresaResponse?): String? =
        if (fel != null) {
            // Blank or all-space fields fall through to the next source.
            fel.nombreComercial?.trim()?.takeIf { it.isNotEmpty() }
                ?: fel.nombreEmisor?.trim()?.takeIf { it.isNotEmpty() }
                ?: info?.nombreComercial?.trim()?.takeIf { it.isNotEmpty() }
                ?: info?.nombreFiscal?.trim()?.takeIf { it.isNotEmpty() }
        } else {
            // Without FEL the fiscal name is no fallback; it can only appear as the secondary
            // line.
            info?.nombreComercial?.trim()?.takeIf { it.isNotEmpty() }
        }

    /**
     * Nombre secundario (razón social fiscal) para la línea bajo el principal.
     * Solo cuando aporta info distinta al principal; `null` si se omite.
     */
    fun nombreSecundario(fel: FelResponse?, info: InfoDocumentoEmpresaResponse?): String? {
        val principal = nombrePrincipal(fel, info)?.trim()
        val secundario = if (fel != null) {
            // With FEL the secondary comes only from nombreEmisor, even if the principal fell back
            // to company data.
            fel.nombreEmisor?.trim()?.takeIf { it.isNotEmpty() }
        } else {
            info?.nombreFiscal?.trim()?.takeIf { it.isNotEmpty() }
        }
        // Case-insensitive, so "Tienda Sol" under "TIENDA SOL" is dropped; a null principal never
        // matches, keeping the secondary.
        return secundario?.takeIf { !it.equals(principal, ignoreCase = true) }
    }

    /**
     * NIT del emisor para la leyenda. El NIT del FEL se usa tal cual; el de la
     * empresa omite placeholders de Consumidor Final (CF/C.F.) y blancos.
     * Devuelve `null` si no hay NIT utilizable.
     */
    fun nit(fel: FelResponse?, info: InfoDocumentoEmpresaResponse?): String? =
        fel?.nitEmisor?.trim()?.takeIf { it.isNotEmpty() }
            ?: info?.nit?.trim()?.takeIf { it.isNotEmpty() && it.uppercase() !in NITS_PLACEHOLDER }

    /** Dirección del emisor. FEL primero; fallback a dirección fiscal de la empresa. */
    fun direccion(fel: FelResponse?, info: InfoDocumentoEmpresaResponse?): String? =
        fel?.direccionEmisor?.trim()?.takeIf { it.isNotEmpty() }
            ?: info?.direccionFiscal?.trim()?.takeIf { it.isNotEmpty() }
}
