package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Request para transferir stock entre bodegas.
 */
@Serializable
data class TransferenciaInventarioRequest(
    val productoId: Long,
    val bodegaOrigenId: Long,
    val bodegaDestinoId: Long,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal,
    val observacion: String? = null
)
