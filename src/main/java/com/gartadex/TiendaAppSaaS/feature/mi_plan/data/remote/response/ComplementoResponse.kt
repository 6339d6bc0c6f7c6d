/*
 * Holds one decoded response entry; every property is nullable and defaults to null, so a key
 * missing from the input decodes to null.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * precioUnitario and subtotal decode through DecimalSerializer, while the other properties use the
 * standard String, Int and Boolean serializers.
 */
@Serializable
data class ComplementoResponse(
    val tipoRecurso: String? = null,
    val etiqueta: String? = null,
    val cantidad: Int? = null,
    @Serializable(with = DecimalSerializer::class) val precioUnitario: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val subtotal: Decimal? = null,
    val cortesia: Boolean? = null,
    val desde: String? = null,
)
