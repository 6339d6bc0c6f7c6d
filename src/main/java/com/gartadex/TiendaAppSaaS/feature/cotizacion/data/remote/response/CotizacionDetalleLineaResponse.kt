package com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/** Detalle de una línea de cotización en respuestas. */
@Serializable
data class CotizacionDetalleLineaResponse(
    val id: Long,
    val productoId: Long = 0,
    val codigoInterno: String? = null,
    val nombreProducto: String = "",
    val presentacionId: Long? = null,
    val presentacionNombre: String? = null,
    val unidadMedidaAbreviatura: String? = null,
    @Serializable(with = DecimalSerializer::class) val factorConversion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadPresentacion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val precioLista: Decimal? = null,
    val tipoPrecio: String? = null,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val precioUnitario: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val descuento: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val subtotal: Decimal = Decimal.ZERO,
    val orden: Int = 1,
)
