/*
 * Holds the data sent to create a sales presentation of a product, and is serialized with
 * kotlinx.serialization, with every Decimal field passed through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Price, conversion factor and minimum sale quantity have no defaults and must always be given,
 * while the discount, barcode and subdivision fields default to null or false.
 */
@Serializable
data class CrearPresentacionVentaRequest(
    val unidadMedidaId: Long,
    val nombrePresentacion: String,
    @Serializable(with = DecimalSerializer::class)
    val factorConversion: Decimal,
    @Serializable(with = DecimalSerializer::class)
    val precioVenta: Decimal,
    @Serializable(with = DecimalSerializer::class)
    val precioDescuento: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadMinimaVenta: Decimal,
    val codigoBarras: String? = null,
    val activarDescuentoAutomatico: Boolean = false,
    @Serializable(with = DecimalSerializer::class)
    val cantidadMinDescuentoAut: Decimal? = null,
    val subdivisionesInformativas: String? = null
)
