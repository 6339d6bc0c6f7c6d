package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Representa una apertura de gaveta (sin venta) registrada en el día.
 */
@Serializable
data class ConsolidadoAperturaGavetaRowResponse(
    val fechaHora:      String? = null,
    val aperturaCajaId: Long? = null,
    val numeroTurno:    Long? = null,
    val cajaNombre:     String? = null,
    val cajeroNombre:   String? = null,
    val autorizadoPor:  String? = null,
    val motivo:         String? = null,
)
