/*
 * Serializable request line for one product and presentation, carrying a quantity and an optional
 * note.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The Decimal quantity is serialized through DecimalSerializer.
 */
@Serializable
data class ItemTransferenciaRequest(
    val productoId: Long,
    val presentacionId: Long,
    @Serializable(with = DecimalSerializer::class)
    val cantidadPresentacion: Decimal,
    val observacion: String? = null
)
