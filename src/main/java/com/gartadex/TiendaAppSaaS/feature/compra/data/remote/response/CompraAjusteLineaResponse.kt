/*
 * Describes one line of a remote response as a kotlinx.serialization data class whose fields all
 * have defaults, so keys missing from the payload decode to null.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Both Decimal fields decode through DecimalSerializer, but cantidad falls back to Decimal.ZERO
 * when absent, while monto stays null.
 */
@Serializable
data class CompraAjusteLineaResponse(
    val compraDetalleId: Long? = null,
    val productoId: Long? = null,
    val nombreProducto: String? = null,
    val nombrePresentacion: String? = null,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal? = null,
    val origenSalida: String? = null,
)
