/*
 * Holds one decoded shift-breakdown row: a movement and origin type, an optional state, and their
 * summed amount and movement count.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding still succeeds when a key is missing;
 * totalMonto is read through DecimalSerializer.
 */
@Serializable
data class DesgloseTurnoItem(
    val tipoMovimiento: String = "",
    val origenTipo: String = "",
    val estado: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val totalMonto: Decimal = Decimal.ZERO,
    val cantidadMovimientos: Long = 0
)
