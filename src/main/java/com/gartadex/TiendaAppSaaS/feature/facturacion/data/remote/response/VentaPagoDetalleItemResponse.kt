/*
 * Describes one payment entry of a sale for kotlinx.serialization decoding, reading money amounts
 * through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id must be present in the input; a missing tipoPago or fechaPago decodes as empty, monto as
 * Decimal.ZERO, eliminado as false, and the nullable fields as null.
 */
@Serializable
data class VentaPagoDetalleItemResponse(
    val id: Long,
    val tipoPago: String = "",
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoRecibido: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val cambio: Decimal? = null,
    val referencia: String? = null,
    val terminacionTarjeta: String? = null,
    val fuenteDineroId: Long? = null,
    val fechaPago: String = "",
    val registradoPorNombre: String? = null,
    val eliminado: Boolean = false
)
