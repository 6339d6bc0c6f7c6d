/*
 * Holds one sale's payment state as decoded from a remote JSON response: sale totals, paid and
 * pending amounts, a status, timestamps, the list of partial payments, and amounts returned as
 * credit or cash, with each Decimal amount read through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so kotlinx.serialization fails decoding when id is absent, while any
 * other missing key takes its default value, such as Decimal.ZERO for amounts or an empty list for
 * abonos.
 */
@Serializable
data class VentaPagoResponse(
    val id:                   Long,
    @Serializable(with = DecimalSerializer::class)
    val totalVenta:           Decimal   = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val totalPagado:          Decimal   = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoPendiente:       Decimal   = Decimal.ZERO,
    val estadoPago:           String    = "",
    val creadoPorNombre:      String?   = null,
    val fechaCreacion:        String    = "",
    val fechaActualizacion:   String?   = null,
    val abonos:               List<VentaPagoDetalleItemResponse> = emptyList(),
    @Serializable(with = DecimalSerializer::class)
    val montoDevueltoCredito: Decimal   = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoDevueltoEfectivo: Decimal  = Decimal.ZERO
)
