package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Linea de fuente durante el registro/edición de un ítem en intencion.
 */
data class FuenteIntencionItemForm(
    val uid: Long = 0L,
    val fuenteDineroId: Long? = null,
    val nombreFuente: String = "",
    val metodoPago: String = "EFECTIVO",
    val montoCents: Long? = null,
    val fuenteError: String? = null,
    val montoError: String? = null
)
