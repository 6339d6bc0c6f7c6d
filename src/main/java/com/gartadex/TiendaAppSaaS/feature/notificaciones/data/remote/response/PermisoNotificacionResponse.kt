package com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response

import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.NivelDetalle
import kotlinx.serialization.Serializable

/**
 * Permiso guardado de un usuario para una categoría de notificación.
 */
@Serializable
data class PermisoNotificacionResponse(
    val categoriaCodigo: String = "",
    val permitido: Boolean = false,
    val nivelDetalle: NivelDetalle? = null
)
