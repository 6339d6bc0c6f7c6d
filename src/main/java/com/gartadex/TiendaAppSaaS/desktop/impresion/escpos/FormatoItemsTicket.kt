package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

/**
 * Determina el formato de ítems a usar al imprimir un ticket/recibo.
 *
 * Si la venta está certificada (FEL) y el formato configurado no es DETALLADO ni
 * EXTENDIDO, se ELEVA a DETALLADO. Una venta SIN FEL conserva el formato
 * configurado tal cual.
 */
internal object FormatoItemsTicket {

    /**
     * @param formatoConfig formato del usuario (null → COMPACTO por defecto).
     * @param esFel         true si la venta tiene respuesta FEL.
     * @return el formato efectivo a usar. Con FEL y config distinta de
     *         DETALLADO/EXTENDIDO → DETALLADO.
     */
    fun de(formatoConfig: String?, esFel: Boolean): String =
        if (esFel && formatoConfig != "DETALLADO" && formatoConfig != "EXTENDIDO") {
            "DETALLADO"
        } else {
            // Null becomes COMPACTO only without FEL; with FEL, null is lifted to DETALLADO.
            // Unknown strings pass through unchanged.
            formatoConfig ?: "COMPACTO"
        }
}
