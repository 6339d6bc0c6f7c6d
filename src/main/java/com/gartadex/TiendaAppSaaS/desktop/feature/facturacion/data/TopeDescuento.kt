/*
 * Pairs a discount cap percentage with the rule that produced it.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data

data class TopeDescuento(
    /** % máximo de descuento (0..99.9). */
    val maximoPct: Double,
    val origen: OrigenTopeDescuento
)
