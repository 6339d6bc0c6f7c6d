/*
 * Serializable data holder for one response line, decoding its decimal fields through
 * DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Absent fields take the defaults, so missing cantidad becomes zero while missing monto and ids
 * stay null.
 */
@Serializable
data class IntencionAjusteLineaResponse(
    val compraDetalleId: Long? = null,
    val productoId: Long? = null,
    val presentacionId: Long? = null,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal? = null,
)
