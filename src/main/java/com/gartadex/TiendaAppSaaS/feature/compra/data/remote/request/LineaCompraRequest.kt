/*
 * Describes one purchase line as a serializable request body, where each monetary or quantity
 * value is a Decimal converted by DecimalSerializer. Only the optional details, such as percentage
 * discount, bonus quantity, related detail or local, and expiry date, default to null.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The generated serializer requires every property without a default, including prorrateoGrupal
 * and descuentoPorUnidad, when decoding. A missing one fails with a MissingFieldException.
 */
@Serializable
data class LineaCompraRequest(
    val presentacionId: Long,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal,
    @Serializable(with = DecimalSerializer::class)
    val costoUnitario: Decimal,
    val tipoLinea: String,
    @Serializable(with = DecimalSerializer::class)
    val descuentoComercial: Decimal,
    val descuentoTipo: String,
    @Serializable(with = DecimalSerializer::class)
    val descuentoPorcentaje: Decimal? = null,
    val descuentoPorUnidad: Boolean,
    @Serializable(with = DecimalSerializer::class)
    val impuesto: Decimal,
    val fechaVencimientoReferencial: String? = null,
    val motivoLinea: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadBonificada: Decimal? = null,
    val bonificacionDetalle: String? = null,
    val compraDetalleRelacionadoId: Long? = null,
    val localRelacionadoId: String? = null,
    val localId: String? = null,
    val grupoBonifId: String? = null,
    val prorrateoGrupal: String
)
