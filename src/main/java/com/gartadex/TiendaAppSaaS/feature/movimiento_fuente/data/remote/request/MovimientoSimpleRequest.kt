/*
 * Serializable payload for one movement on a money source, holding an amount, an optional
 * description, an origin type string and an optional cash-opening id.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

@Serializable
data class MovimientoSimpleRequest(
    val fuenteDineroId: Long,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal,
    val descripcion: String?,
    val origenTipo: String,
    val aperturaCajaId: Long? = null
)
