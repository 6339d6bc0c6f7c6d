package com.gartadex.TiendaAppSaaS.feature.notificaciones.domain

import kotlinx.serialization.Serializable

/** Cómo entrega el backend el cuerpo del mensaje según el permiso del usuario. */
@Serializable
enum class NivelDetalle {
    /** Solo título (mensaje nulo). */
    AVISO,
    /** Mensaje completo. */
    COMPLETO,
}
