/*
 * Serializable request body naming a destination source by id and an amount, with an optional
 * description.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

@Serializable
data class TrasladoCierreRequest(
    val fuenteDestinoId: Long,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal,
    val descripcion: String? = null
)
