/*
 * Serializable pair of a product id and a cantidad; the cantidad is a Decimal that kotlinx
 * serialization writes and reads through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer

import kotlinx.serialization.Serializable

@Serializable
data class ItemRepartoRequest(
    val productoId: Long,
    @Serializable(with = DecimalSerializer::class)
    val cantidad: Decimal
)
