package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model

/**
 * Códigos de tipo de conteo: REVISION, RECUENTO_TOTAL, INICIAL, BALANCE.
 */
object ConteoTipo {

    const val REVISION = "REVISION"
    const val RECUENTO_TOTAL = "RECUENTO_TOTAL"
    const val INICIAL = "INICIAL"
    const val BALANCE = "BALANCE"

    /** Texto corto visible del tipo. */
    fun label(tipo: String?): String = when (tipo) {
        // Matching is exact and case-sensitive. Null or any other code gets the dash.
        REVISION -> "Revisión"
        RECUENTO_TOTAL -> "Recuento"
        INICIAL -> "Inicial"
        BALANCE -> "Balance"
        else -> "—"
    }
}
