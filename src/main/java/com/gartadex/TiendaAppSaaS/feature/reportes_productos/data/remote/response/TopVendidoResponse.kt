/*
 * Models one product entry for kotlinx.serialization; each field is nullable and defaults to null,
 * so a key missing from the input still decodes.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Both Decimal amounts are read and written through DecimalSerializer.
 */
@Serializable
data class TopVendidoResponse(
    val productoId: Long? = null,
    val nombre: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val unidadesBase: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ventasQ: Decimal? = null,
)
