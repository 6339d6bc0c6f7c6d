/*
 * Decodes one row with kotlinx.serialization; every field is nullable with a null default, so keys
 * missing from the input decode as null.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The monto field is converted through DecimalSerializer instead of a built-in number serializer.
 */
@Serializable
data class ConsolidadoAbonoRowResponse(
    val fechaPago: String? = null,
    val nombreCliente: String? = null,
    val numeroInternoVenta: Long? = null,
    val nombreRecibioPor: String? = null,
    val tipoPago: String? = null,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal? = null,
)
