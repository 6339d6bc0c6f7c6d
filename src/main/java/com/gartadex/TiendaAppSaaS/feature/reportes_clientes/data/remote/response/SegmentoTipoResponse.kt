/*
 * Defines a serializable record of five nullable fields, each defaulting to null, so a payload
 * missing any of these keys still decodes.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * ventas and pct are read and written through DecimalSerializer, while the Long counts use the
 * built-in serializer.
 */
@Serializable
data class SegmentoTipoResponse(
    val tipo: String? = null,
    val clientes: Long? = null,
    val registrados: Long? = null,
    @Serializable(with = DecimalSerializer::class) val ventas: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val pct: Decimal? = null,
)
