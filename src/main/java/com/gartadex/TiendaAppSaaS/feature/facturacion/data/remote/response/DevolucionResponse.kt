/*
 * Describes one record decoded from a remote payload by kotlinx.serialization, with the three
 * amounts read through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id must be present; absent keys take these defaults, so a missing montoTotal reads as
 * Decimal.ZERO and cannot be told apart from a zero that was sent.
 */
@Serializable
data class DevolucionResponse(
    val id: Long,
    val referencia: String = "",
    val ventaId: Long = 0L,
    val numeroVenta: String? = null,
    val motivo: String? = null,
    val nota: String? = null,
    @Serializable(with = DecimalSerializer::class) val montoTotal: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val montoEfectivo: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val montoCredito: Decimal = Decimal.ZERO,
    val fuenteDevolucionId: Long? = null,
    val deudaFiscalPendiente: Boolean = false,
    val fechaCreacion: String? = null,
    val creadoPorNombre: String? = null
)
