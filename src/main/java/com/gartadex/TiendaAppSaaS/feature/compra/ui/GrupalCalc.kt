/*
 * Immutable holder for quantity, factor, net subtotal, bonus flag and product id.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

data class GrupalCalc(
    val cantidad: Double,
    val factor: Double,
    val subtotalNeto: Double,
    val esBonus: Boolean,
    val productoId: Long?
)
