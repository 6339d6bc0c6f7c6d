/*
 * A compact quotation record for kotlinx.serialization; every field except id has a default, so
 * absent JSON keys still decode.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only total goes through DecimalSerializer, and it falls back to Decimal.ZERO when missing.
 */
@Serializable
data class CotizacionLigeroResponse(
    val id: Long,
    val numeroInterno: Long = 0,
    val estado: String? = null,
    @Serializable(with = DecimalSerializer::class) val total: Decimal = Decimal.ZERO,
    val nombreCliente: String? = null,
    val fechaEmision: String = ""
)
