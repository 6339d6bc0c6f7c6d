package com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response

import kotlinx.serialization.Serializable

/** Respuesta de dar acceso o resetear contraseña: la contraseña temporal generada. */
@Serializable
data class DarAccesoEmpleadoResponse(
    val usuarioEmpresaId: Long? = null,
    val username: String? = null,
    val passwordTemporal: String? = null,
)
