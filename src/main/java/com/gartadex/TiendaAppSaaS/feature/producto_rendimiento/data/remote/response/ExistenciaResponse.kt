package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Los campos ausentes en el JSON llegan en null.
 */
@Serializable
data class ExistenciaResponse(
    @Serializable(with = DecimalSerializer::class) val existencia: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val promedioDiario: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val stockMinimo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val diasCobertura: Decimal? = null,
)
