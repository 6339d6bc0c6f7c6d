/*
 * Carries one sale's tracking data as decoded by kotlinx.serialization, with the total read
 * through DecimalSerializer and the follow-up entries decoded as a nested list.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so it is the one key the payload must contain; a missing modalidadPago
 * becomes "CONTADO" and a missing seguimiento becomes an empty list.
 */
@Serializable
data class VentaTrackingResponse(
    val id: Long,
    val numeroInterno: Long = 0,
    val numeroDocumento: String? = null,
    val fechaCreacion: String = "",
    val nombreReferencia: String? = null,
    val tipoVenta: String = "",
    val estadoVenta: String = "",
    val estadoLogistico: String = "",
    val estadoPago: String? = null,
    val modalidadPago: String = "CONTADO",
    val fechaVencimiento: String? = null,
    @Serializable(with = DecimalSerializer::class) val total: Decimal = Decimal.ZERO,
    val nombreCliente: String? = null,
    val facturadoPor: String? = null,
    val confirmadoPor: String? = null,
    val puedeAvanzarLogistica: Boolean = false,
    val seguimiento: List<VentaTrackingSeguimientoResponse> = emptyList()
)
