/*
 * Holds the data sent to update a combo, serialized with kotlinx.serialization, with decimal
 * amounts written through DecimalSerializer and nested lists of detail and level requests.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only cantidadMinimaVenta, detalles and niveles have defaults, so callers may omit them; every
 * other nullable field must still be passed explicitly, even as null.
 */
@Serializable
data class ActualizarComboRequest(
    val nombre: String,
    val nombreFacturacion: String?,
    val descripcion: String?,
    val etiqueta: String?,
    val codigoBarras: String?,
    val unidadMedidaId: Long,
    @Serializable(with = DecimalSerializer::class) val cantidadMinimaVenta: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val precioVenta: Decimal?,
    val permitirDescuento: Boolean?,
    @Serializable(with = DecimalSerializer::class) val precioDescuento: Decimal?,
    val fechaInicio: String?,
    val fechaFin: String?,
    val detalles: List<ComboDetalleItemRequest> = emptyList(),
    val niveles: List<NivelComboRequest>? = null
)
