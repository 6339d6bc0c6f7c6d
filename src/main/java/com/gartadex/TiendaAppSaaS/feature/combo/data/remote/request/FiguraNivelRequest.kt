package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Figura entry of a nivel. The default quantity is a `Decimal`, serialized with
 * [DecimalSerializer].
 */
@Serializable
data class FiguraNivelRequest(
    val productoId: Long,
    val presentacionId: Long,
    @Serializable(with = DecimalSerializer::class) val cantidadDefault: Decimal,
    /** Optional; defaults to null. */
    val orden: Int? = null,
)
