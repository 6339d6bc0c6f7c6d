/*
 * Holds one decoded payment entry (ids, method, amount, reference, note); every field has a
 * default, so absent keys decode to zero, empty text or null.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The amount is read and written through DecimalSerializer, not built-in number handling.
 */
@Serializable
data class FuentePagoResponse(
    val id: Long = 0,
    val fuenteDineroId: Long = 0,
    val nombreFuenteDinero: String? = null,
    val metodoPago: String = "",
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal = Decimal.ZERO,
    val referenciaPago: String? = null,
    val observacion: String? = null
)
