/*
 * Four bodega-level estado strings; EN_CONTEO and AJUSTADO equal ConteoItemEstado's values.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model

object ConteoItemBodegaEstado {
    const val EN_CONTEO = "EN_CONTEO"
    const val SIN_CONTAR = "SIN_CONTAR"
    const val CUADRA = "CUADRA"
    const val AJUSTADO = "AJUSTADO"
}
