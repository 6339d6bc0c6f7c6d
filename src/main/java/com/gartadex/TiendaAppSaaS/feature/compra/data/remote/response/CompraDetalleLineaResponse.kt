package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Forma de retorno de un detalle/línea de compra, incluyendo el producto
 * asociado y su presentación de compra.
 */
@Serializable
data class CompraDetalleLineaResponse(
    val id: Long,
    val productoId: Long = 0,
    val nombreProducto: String? = null,
    val codigoInternoProducto: String? = null,
    val nombreUnidadBase: String? = null,
    val abreviaturaUnidadBase: String? = null,
    val presentacionId: Long? = null,
    val nombrePresentacion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val factorConversion: Decimal = Decimal("1"),
    @Serializable(with = DecimalSerializer::class)
    val cantidadBase: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val cantidadAplicada: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val costoUnitario: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val descuentoComercial: Decimal = Decimal.ZERO,
    val descuentoTipo: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val descuentoPorcentaje: Decimal? = null,
    val descuentoPorUnidad: Boolean = false,
    @Serializable(with = DecimalSerializer::class)
    val impuesto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val subtotal: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val total: Decimal = Decimal.ZERO,
    val fechaVencimientoReferencial: String? = null,
    val estadoDetalle: String = "",
    val tipoLinea: String? = null,
    val origenCosto: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadBonificada: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val cantidadTotalLinea: Decimal = Decimal.ZERO,
    val bonificacionDetalle: String? = null,
    val compraDetalleRelacionadoId: Long? = null,
    val motivoLinea: String? = null,
    val grupoBonifId: String? = null,
    val prorrateoGrupal: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadFaltante: Decimal = Decimal.ZERO,
    val faltanteTotal: Boolean = false,
)
