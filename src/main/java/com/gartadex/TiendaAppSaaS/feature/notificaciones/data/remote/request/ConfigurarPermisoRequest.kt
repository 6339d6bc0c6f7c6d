/*
 * Serializable request body that sets whether a company user is permitted a notification category.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.request

import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.NivelDetalle
import kotlinx.serialization.Serializable

/**
 * nivelDetalle defaults to null, so callers may leave the detail level unset.
 */
@Serializable
data class ConfigurarPermisoRequest(
    val usuarioEmpresaId: Long,
    val categoriaCodigo: String,
    val permitido: Boolean,
    val nivelDetalle: NivelDetalle? = null,
)
