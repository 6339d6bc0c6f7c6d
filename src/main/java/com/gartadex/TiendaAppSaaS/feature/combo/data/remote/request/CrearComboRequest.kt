/*
 * Request body for creating a combo, encoded and decoded by kotlinx.serialization, carrying
 * descriptive fields, prices, dates, a list of ComboDetalleItemRequest and optional
 * NivelComboRequest entries.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The three Decimal fields go through DecimalSerializer; with default Json settings, fields
 * without defaults, even nullable ones, must be present when decoding, while tipo,
 * cantidadMinimaVenta, detalles and niveles may be absent.
 */
@Serializable
data class CrearComboRequest(
    val tipo: String? = null,
    val nombre: String,
    val nombreFacturacion: String?,
    val descripcion: String?,
    val etiqueta: String?,
    val codigoInterno: String?,
    val codigoBarras: String?,
    val unidadMedidaId: Long,
    @Serializable(with = DecimalSerializer::class)
    val cantidadMinimaVenta: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioVenta: Decimal?,
    val permitirDescuento: Boolean?,
    @Serializable(with = DecimalSerializer::class)
    val precioDescuento: Decimal?,
    val fechaInicio: String?,
    val fechaFin: String?,
    val detalles: List<ComboDetalleItemRequest> = emptyList(),
    val niveles: List<NivelComboRequest>? = null
)
