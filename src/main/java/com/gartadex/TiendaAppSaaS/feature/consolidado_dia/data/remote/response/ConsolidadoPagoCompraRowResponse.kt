/*
 * One row of a remote response decoded with kotlinx.serialization; every field defaults to null,
 * so keys missing from the payload still decode.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Both amounts are read through DecimalSerializer, so their wire format is whatever that
 * serializer accepts.
 */
@Serializable
data class ConsolidadoPagoCompraRowResponse(
    val compraId: Long? = null,
    val numeroInternoCompra: Long? = null,
    val fechaRegistroCompra: String? = null,
    val fechaPago: String? = null,
    val nombreProveedor: String? = null,
    val nombreRegistradoPor: String? = null,
    val metodoPago: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val saldoPendienteCompra: Decimal? = null,
)
