package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

/** Aviso tras generar el PDF fiscal. */
sealed interface AvisoPdfFiscal {
    /**
     * Success outcome; a when over this type must also cover Error.
     */
    data class Listo(val nombre: String) : AvisoPdfFiscal
    data class Error(val mensaje: String) : AvisoPdfFiscal
}
