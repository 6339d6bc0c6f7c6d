/*
 * Holds one invoice line as decoded from a remote response, with quantity, unit price and subtotal
 * read through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each key as optional and a
 * missing key decodes to null.
 */
@Serializable
data class LineaFacturaResponse(
    val descripcion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioUnitario: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val subtotal: Decimal? = null,
)
