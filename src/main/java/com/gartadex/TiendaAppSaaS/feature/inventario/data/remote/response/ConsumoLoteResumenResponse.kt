/*
 * Holds one lot-consumption summary decoded with kotlinx.serialization, reading the three amounts
 * through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so a payload with only id still decodes: missing amounts
 * become Decimal.ZERO, loteInventarioId becomes 0, and missing text or reference fields become
 * null.
 */
@Serializable
data class ConsumoLoteResumenResponse(
    val id: Long,
    val loteInventarioId: Long = 0L,
    val tipoConsumo: String? = null,
    val motivoConsumo: String? = null,
    val referenciaId: Long? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadConsumida: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val costoUnitario: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val costoTotal: Decimal = Decimal.ZERO,
    val nombreCreadoPor: String? = null,
    val fechaConsumo: String? = null
)
