/*
 * Holds a purchases summary decoded with kotlinx.serialization: invoice counts as Long and amounts
 * as Decimal, split into invoices with credit, without credit and with an undefined regime.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a key missing from the payload decodes as null instead of
 * failing.
 */
@Serializable
data class FiscalComprasResumenResponse(
    val facturasConCredito: Long? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoConCredito: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ivaCredito: Decimal? = null,
    val facturasSinCredito: Long? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoSinCredito: Decimal? = null,
    val facturasRegimenSinDefinir: Long? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoRegimenSinDefinir: Decimal? = null,
    val proveedoresSinDefinir: Long? = null,
)
