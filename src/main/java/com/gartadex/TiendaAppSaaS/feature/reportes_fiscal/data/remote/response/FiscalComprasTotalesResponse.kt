/*
 * Serializable fiscal purchase-totals payload whose fields all default to null, so any field
 * missing from the response decodes as null.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * monto and ivaCredito are decoded through DecimalSerializer into Decimal values.
 */
@Serializable
data class FiscalComprasTotalesResponse(
    val facturas: Long? = null,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ivaCredito: Decimal? = null,
)
