package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/** Respuesta al HOLA: aceptada o rechazada con [motivo]; al vincular lleva el [token] nuevo. */
@Serializable
data class BienvenidaPayload(
    val ok: Boolean,
    val motivo: String? = null,
    val emisorNombre: String? = null,
    val token: String? = null,
)
