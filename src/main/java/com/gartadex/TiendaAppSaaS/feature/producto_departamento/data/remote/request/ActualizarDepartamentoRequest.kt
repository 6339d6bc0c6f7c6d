package com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Request para **actualizar** un departamento existente.
 */
@Serializable
data class ActualizarDepartamentoRequest(
    val nombre: String,
    val descripcion: String?,
    val icono: String?
)
