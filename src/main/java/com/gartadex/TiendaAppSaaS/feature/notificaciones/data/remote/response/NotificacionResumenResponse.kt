package com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Resumen de la bandeja: cuántas notificaciones quedan sin leer.
 */
@Serializable
data class NotificacionResumenResponse(
    val noLeidas: Long = 0L
)
