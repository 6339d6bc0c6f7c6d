/*
 * Carries the data sent to update a product presentation: its name and optional barcode,
 * conversion factor, minimum sale quantity, prices, flags for discounts and visibility, and the
 * automatic quantity-discount settings. kotlinx.serialization turns it into the request body, and
 * each Decimal value is encoded through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Any new Decimal property needs its own DecimalSerializer annotation, as the existing ones have.
 * Properties with defaults may be left out when building an instance.
 */
@Serializable
data class ActualizarPresentacionRequest(
    val nombrePresentacion: String,
    val codigoBarras: String? = null,

    @Serializable(with = DecimalSerializer::class)
    val factorConversion: Decimal,

    @Serializable(with = DecimalSerializer::class)
    val cantidadMinimaVenta: Decimal,

    @Serializable(with = DecimalSerializer::class)
    val precioVenta: Decimal? = null,

    @Serializable(with = DecimalSerializer::class)
    val precioDescuento: Decimal? = null,

    val permitirDescuento: Boolean,
    val precioFavorito: Boolean,
    val esPrincipal: Boolean,
    val visibleEnVentas: Boolean,
    val visibleEnInventarios: Boolean,
    val visibleEnCompras: Boolean,

    // Descuento automático por cantidad
    val activarDescuentoAutomatico: Boolean = false,

    @Serializable(with = DecimalSerializer::class)
    val cantidadMinDescuentoAut: Decimal? = null,

    val subdivisionesInformativas: String? = null
)
