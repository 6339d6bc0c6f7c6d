/*
 * Holds a lightweight purchase summary decoded from a remote response, with total read as a
 * Decimal through a custom serializer.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id must be present when decoding; any other absent field falls back to its default, such as
 * zero or an empty string.
 */
@Serializable
data class CompraLigeroResponse(
    val id: Long,
    val numeroInterno: Long = 0L,
    val estadoCompra: String = "",
    @Serializable(with = DecimalSerializer::class)
    val total: Decimal = Decimal.ZERO,
    val nombreProveedor: String = "",
    val fechaDocumento: String = ""
)
