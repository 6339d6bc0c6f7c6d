/*
 * Immutable payment-source line whose source id and cents amount stay null until set, with the
 * method defaulting to "EFECTIVO".
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

data class FuentePagoLinea(
    val uid: Long,
    val fuenteDineroId: Long? = null,
    val nombreFuente: String = "",
    val metodoPago: String = "EFECTIVO",
    val montoCents: Long? = null,
    val referenciaPago: String = ""
)
