/*
 * Names three conteo estado strings as compile-time constants.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model

object ConteoEstado {
    const val BORRADOR = "BORRADOR"
    const val CONFIRMADO = "CONFIRMADO"
    const val ANULADO = "ANULADO"
}
