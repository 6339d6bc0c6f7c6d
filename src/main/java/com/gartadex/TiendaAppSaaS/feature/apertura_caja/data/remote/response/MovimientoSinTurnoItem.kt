/*
 * Holds one item decoded from a remote response via kotlinx.serialization, with the amount parsed
 * by DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to an empty string, null, zero or false
 * instead of failing.
 */
@Serializable
data class MovimientoSinTurnoItem(
    val tipoMovimiento: String = "",
    val origenTipo: String? = null,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal = Decimal.ZERO,
    val esIngreso: Boolean = false,
    val descripcion: String? = null,
    val fechaMovimiento: String? = null,
)
