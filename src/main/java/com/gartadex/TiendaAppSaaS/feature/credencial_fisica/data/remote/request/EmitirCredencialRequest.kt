package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Cuerpo de `POST credenciales-fisicas`: emite una credencial para el empleado.
 */
@Serializable
data class EmitirCredencialRequest(
    val usuarioEmpresaId: Long,
    val tipoCredencial: String,
    val codigoCorto: String? = null
)
