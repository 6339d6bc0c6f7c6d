/*
 * Serializable request body for one line, keyed by compraDetalleId, whose Decimal quantity and
 * amount both go through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Callers may omit monto; it then defaults to null.
 */
@Serializable
data class AjusteLineaRequest(
    val compraDetalleId: Long,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal? = null,
)
