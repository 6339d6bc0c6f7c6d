/*
 * Holds one fixed Float value per quote list column, and these values are the same whatever
 * compacta is.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

internal class ColumnasCotizacion(
    val compacta: Boolean,
) {
    val emision: Float = 1f
    val documento: Float = 1.9f
    val cliente: Float = 2.3f
    val estado: Float = 1.1f
    val vence: Float = 1f
    val total: Float = 1.1f
    val cotizo: Float = 1.3f
}
