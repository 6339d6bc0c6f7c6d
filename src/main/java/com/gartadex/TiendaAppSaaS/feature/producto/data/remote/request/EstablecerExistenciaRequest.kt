/*
 * Serializable request body that sets a stock quantity, with an optional reference cost and note.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Both decimal fields use DecimalSerializer, and the nullable fields default to null, so callers
 * may omit them.
 */
@Serializable
data class EstablecerExistenciaRequest(
    @Serializable(with = DecimalSerializer::class) val existencia: Decimal,
    @Serializable(with = DecimalSerializer::class) val costoReferencia: Decimal? = null,
    val observacion: String? = null
)
