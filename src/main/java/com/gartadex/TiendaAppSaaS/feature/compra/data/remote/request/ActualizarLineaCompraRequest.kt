/*
 * Holds the values sent to update one line: quantity, unit cost, discounts, tax and optional
 * extras. Each Decimal field is written and read through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * cantidad, costoUnitario, descuentoComercial and impuesto have no defaults, so callers must
 * supply them and decoding fails if any is absent. The other fields fall back to null, or false
 * for descuentoPorUnidad.
 */
@Serializable
data class ActualizarLineaCompraRequest(
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal,
    @Serializable(with = DecimalSerializer::class) val costoUnitario: Decimal,
    @Serializable(with = DecimalSerializer::class) val descuentoComercial: Decimal,
    val descuentoTipo: String? = null,
    @Serializable(with = DecimalSerializer::class) val descuentoPorcentaje: Decimal? = null,
    val descuentoPorUnidad: Boolean = false,
    @Serializable(with = DecimalSerializer::class) val impuesto: Decimal,
    val motivoLinea: String? = null,
    val fechaVencimientoReferencial: String? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadBonificada: Decimal? = null,
    val prorrateoGrupal: String? = null
)
