/*
 * Describes one stock movement decoded from a remote response, with product and warehouse names,
 * movement type, reference, quantity, unit and total cost, stock before and after, note, creator
 * and date, with its Decimal amounts read through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so kotlinx.serialization fails decoding when it is missing. Any other
 * absent field becomes null, or Decimal.ZERO for the amounts.
 */
@Serializable
data class KardexResumenResponse(
    val id: Long,
    val nombreProducto: String? = null,
    val nombreBodega: String? = null,
    val tipoMovimiento: String? = null,
    val referenciaTipo: String? = null,
    val referenciaId: Long? = null,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val costoUnitario: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val costoTotal: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val stockAnterior: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val stockPosterior: Decimal = Decimal.ZERO,
    val observacion: String? = null,
    val nombreCreadoPor: String? = null,
    val fechaMovimiento: String? = null
)
