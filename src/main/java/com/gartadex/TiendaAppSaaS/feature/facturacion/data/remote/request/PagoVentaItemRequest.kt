/*
 * Holds one payment entry of a sale as a kotlinx-serializable request body, with the amount fields
 * encoded through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import kotlinx.serialization.Serializable

/**
 * The optional fields default to null, so an item can be built from just the payment type and
 * amount.
 */
@Serializable
data class PagoVentaItemRequest(
    val tipoPago: TipoPagoVenta,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal,
    @Serializable(with = DecimalSerializer::class)
    val montoRecibido: Decimal? = null,
    val referencia: String? = null,
    val terminacionTarjeta: String? = null,
    val fuenteDineroId: Long? = null
)
