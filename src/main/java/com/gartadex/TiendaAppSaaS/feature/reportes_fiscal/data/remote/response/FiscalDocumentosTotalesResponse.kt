/*
 * Holds a document count plus total and tax amounts, decoded from serialized data.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so missing keys still decode; both amounts are read through
 * DecimalSerializer.
 */
@Serializable
data class FiscalDocumentosTotalesResponse(
    val cantidad: Long? = null,
    @Serializable(with = DecimalSerializer::class) val montoTotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val montoImpuesto: Decimal? = null,
)
