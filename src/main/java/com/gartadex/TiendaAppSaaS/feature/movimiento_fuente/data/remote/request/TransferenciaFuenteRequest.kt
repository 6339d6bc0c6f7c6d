/*
 * Serializable request body for moving an amount from an origin source to a destination source,
 * both given by id.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The amount is encoded through DecimalSerializer, and aperturaCajaId defaults to null so callers
 * may omit it.
 */
@Serializable
data class TransferenciaFuenteRequest(
    val fuenteOrigenId: Long,
    val fuenteDestinoId: Long,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal,
    val descripcion: String?,
    val aperturaCajaId: Long? = null
)
