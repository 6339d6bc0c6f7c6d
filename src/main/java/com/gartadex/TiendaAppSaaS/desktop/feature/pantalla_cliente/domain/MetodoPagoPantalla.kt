package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/** Método de pago y su monto. */
@Serializable
data class MetodoPagoPantalla(
    val metodo: String,
    val monto: Long
)
