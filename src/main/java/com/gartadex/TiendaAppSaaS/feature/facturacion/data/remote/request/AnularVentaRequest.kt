/*
 * Serializable payload pairing a required motivo with an optional fuenteDevolucionId.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import kotlinx.serialization.Serializable

/**
 * fuenteDevolucionId defaults to null, so callers may omit it.
 */
@Serializable
data class AnularVentaRequest(
    val motivo: String,
    val fuenteDevolucionId: Long? = null
)
