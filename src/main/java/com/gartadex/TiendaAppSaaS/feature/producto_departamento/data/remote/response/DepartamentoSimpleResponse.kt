package com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Todos los campos excepto [id] tienen valor por defecto.
 */
@Serializable
data class DepartamentoSimpleResponse(
    val id: Long,
    val nombre: String = "",
    val icono: String? = null,
    val orden: Int = 0,
    val esSistema: Boolean? = null
)
