/*
 * Describes one transferencia record as a remote response, with its header fields and its list of
 * TransferenciaItemResponse lines, for kotlinx.serialization to decode.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property except id has a default, so a payload can omit it: ids become 0, codigo and
 * estado become empty, nullable fields become null, and items becomes an empty list. A payload
 * without id fails to decode. valorTotal and totalUnidades are read through DecimalSerializer
 * rather than as plain numbers.
 */
@Serializable
data class TransferenciaDetalleResponse(
    val id: Long,
    val codigo: String = "",
    val bodegaOrigenId: Long = 0,
    val bodegaOrigenNombre: String? = null,
    val bodegaDestinoId: Long = 0,
    val bodegaDestinoNombre: String? = null,
    val motivoTraslado: String? = null,
    val referenciaExterna: String? = null,
    val observacion: String? = null,
    val dispositivo: String? = null,
    val estado: String = "",
    @Serializable(with = DecimalSerializer::class)
    val valorTotal: Decimal = Decimal.ZERO,
    val totalItems: Int = 0,
    @Serializable(with = DecimalSerializer::class)
    val totalUnidades: Decimal = Decimal.ZERO,
    val creadoPor: Long = 0,
    val fechaCreacion: String? = null,
    val anuladoPor: Long? = null,
    val fechaAnulacion: String? = null,
    val motivoAnulacion: String? = null,
    val items: List<TransferenciaItemResponse> = emptyList()
)
