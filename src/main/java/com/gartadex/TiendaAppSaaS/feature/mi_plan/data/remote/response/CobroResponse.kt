/*
 * Models a serialized response with a cycle and currency as text plus four decimal amounts, each
 * decoded by DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each key as optional and a
 * payload missing any of them still decodes.
 */
@Serializable
data class CobroResponse(
    val ciclo:             String?  = null,
    val moneda:            String?  = null,
    @Serializable(with = DecimalSerializer::class) val precioPlan:       Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val totalComplementos: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ajuste:           Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val total:            Decimal? = null,
)
