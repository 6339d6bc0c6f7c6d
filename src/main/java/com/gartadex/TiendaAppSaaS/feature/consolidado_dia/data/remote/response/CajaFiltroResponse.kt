/*
 * Holds an optional id and nombre, decoded with kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding succeed when either field is absent.
 */
@Serializable
data class CajaFiltroResponse(
    val id: Long? = null,
    val nombre: String? = null
)
