package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/** Datos del mensaje ADIOS: el [motivo] del cierre (ver [MotivoAdios]). */
@Serializable
data class AdiosPayload(
    val motivo: String,
)
