/*
 * Models one grouped row of a fiscal sales report as decoded by kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the payload still decode; monto and iva are
 * read and written through DecimalSerializer.
 */
@Serializable
data class FiscalVentasGrupoResponse(
    val clave: String? = null,
    val cantidad: Long? = null,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val iva: Decimal? = null
)
