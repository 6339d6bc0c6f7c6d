package com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Resumen ligero de una transferencia.
 */
@Serializable
data class TransferenciaResumenResponse(
    val id: Long,
    val codigo: String = "",
    val fechaCreacion: String? = null,
    val creadoPor: Long = 0L,
    val responsableNombres: String? = null,
    val responsableApellidos: String? = null,
    val bodegaOrigenId: Long = 0L,
    val bodegaOrigenNombre: String? = null,
    val bodegaDestinoId: Long = 0L,
    val bodegaDestinoNombre: String? = null,
    val motivoTraslado: String? = null,
    val estado: String = "",
    @Serializable(with = DecimalSerializer::class) val valorTotal: Decimal = Decimal.ZERO,
    val totalItems: Int = 0,
    @Serializable(with = DecimalSerializer::class) val totalUnidades: Decimal = Decimal.ZERO
)
