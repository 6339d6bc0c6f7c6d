/*
 * Serializable payload naming a line through optional ids, with a required quantity and an
 * optional amount, both encoded by DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every id defaults to null, but cantidad has no default, so kotlinx decoding fails when it is
 * absent.
 */
@Serializable
data class IntencionAjusteLineaRequest(
    val compraDetalleId: Long? = null,
    val lineaLocalId: String? = null,
    val productoId: Long? = null,
    /** Presentación asociada a la línea. */
    val presentacionId: Long? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal? = null
)
