package com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * DTO para enviar una línea de cotización.
 */
@Serializable
data class LineaCotizacionRequest(
    val productoId:              Long,
    val nombreProducto:          String,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal,
    @Serializable(with = DecimalSerializer::class) val precioUnitario: Decimal,
    // Presentación
    val presentacionId:          Long? = null,
    val presentacionNombre:      String? = null,
    val unidadMedidaAbreviatura: String? = null,
    @Serializable(with = DecimalSerializer::class) val factorConversion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadPresentacion: Decimal? = null,
    // Precio de lista
    @Serializable(with = DecimalSerializer::class) val precioLista: Decimal? = null,
    // Tipo de precio y descuento de línea
    val tipoPrecio:              String? = null,
    @Serializable(with = DecimalSerializer::class) val descuento: Decimal? = null,
    val orden:                   Int? = null
)
