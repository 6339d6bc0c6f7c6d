/*
 * Product entry that kotlinx.serialization decodes from a remote report response, with no logic of
 * its own.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so absent JSON keys decode without failing, and both Decimal
 * values are read through DecimalSerializer.
 */
@Serializable
data class FugaResponse(
    val productoId: Long? = null,
    val nombre: String? = null,
    @Serializable(with = DecimalSerializer::class) val margenPct: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val unidadesBase: Decimal? = null,
)
