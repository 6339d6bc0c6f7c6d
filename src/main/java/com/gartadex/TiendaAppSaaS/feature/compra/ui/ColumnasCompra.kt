/*
 * Holds five fixed relative column sizes; documento, at 2.4, is the largest.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

internal class ColumnasCompra(val compacta: Boolean) {
    val documento = 2.4f
    val fecha = 1f
    val total = 1.2f
    val estado = 1f
    val pago = 1f
}
