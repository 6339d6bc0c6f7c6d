/*
 * Holds the item estado strings and bloqueaStock, which picks out the stock-locking states.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model

object ConteoItemEstado {
    const val EN_CONTEO = "EN_CONTEO"
    const val CUADRADO = "CUADRADO"
    const val CON_DIFERENCIA = "CON_DIFERENCIA"
    const val AJUSTADO = "AJUSTADO"
    const val RECHAZADO_CON_STOCK = "RECHAZADO_CON_STOCK"

    /**
     * Returns true only for EN_CONTEO and CON_DIFERENCIA; null, CUADRADO or any other string gives
     * false.
     */
    fun bloqueaStock(estado: String?): Boolean =
        estado == EN_CONTEO || estado == CON_DIFERENCIA
}
