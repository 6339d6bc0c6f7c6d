package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/** Agregado por producto. */
@Serializable
data class VentaBajoCostoProductoResponse(
    val productoId: Long? = null,
    val nombre: String? = null,
    val categoriaNombre: String? = null,
    val tipo: String? = null,
    val lineas: Int? = null,
    @Serializable(with = DecimalSerializer::class) val cobradoQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val perdidaQ: Decimal? = null,
    /** Desglose por línea de venta. */
    val detalle: List<VentaBajoCostoLineaResponse>? = null,
    val urlThumbnail: String? = null
)
