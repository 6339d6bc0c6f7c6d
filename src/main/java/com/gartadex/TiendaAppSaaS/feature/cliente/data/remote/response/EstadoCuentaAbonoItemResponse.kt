/*
 * Holds one decoded payment entry, with id, amount, type, reference, date, recorder name and a
 * deleted flag.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; monto is decoded through DecimalSerializer, and missing
 * fields default to null, zero or false.
 */
@Serializable
data class EstadoCuentaAbonoItemResponse(
    val id: Long,
    val tipoPago: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal = Decimal.ZERO,
    val referencia: String? = null,
    val fechaPago: String? = null,
    val registradoPorNombre: String? = null,
    val eliminado: Boolean = false
)
