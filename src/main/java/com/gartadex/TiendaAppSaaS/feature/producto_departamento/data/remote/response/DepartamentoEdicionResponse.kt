/*
 * Carries one department record decoded from JSON with kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id must be present; any other missing key takes its default, so an absent activo decodes as
 * true.
 */
@Serializable
data class DepartamentoEdicionResponse(
    val id: Long,
    val nombre: String = "",
    val icono: String? = null,
    val orden: Int = 0,
    val descripcion: String? = null,
    val activo: Boolean = true,
    val esSistema: Boolean? = null,
    val fechaCreacion: String? = null
)
