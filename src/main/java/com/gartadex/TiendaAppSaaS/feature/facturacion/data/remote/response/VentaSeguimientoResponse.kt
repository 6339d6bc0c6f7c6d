/*
 * Holds one status-change record decoded by kotlinx.serialization from a remote response.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding; absent fields take the defaults below.
 */
@Serializable
data class VentaSeguimientoResponse(
    val id: Long,
    val estadoAnterior: String? = null,
    val estadoNuevo: String = "",
    val nota: String? = null,
    val fecha: String = "",
    val registradoPorNombre: String? = null
)
