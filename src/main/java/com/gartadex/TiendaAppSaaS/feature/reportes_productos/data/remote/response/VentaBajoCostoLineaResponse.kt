package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/** Una venta concreta donde se cobró bajo el costo. */
@Serializable
data class VentaBajoCostoLineaResponse(
    val ventaId: Long? = null,
    val numeroVenta: Long? = null,
    val fecha: String? = null,
    val presentacion: String? = null,
    @Serializable(with = DecimalSerializer::class) val factor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadPresentacion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadBase: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cobradoQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val perdidaQ: Decimal? = null,
)
