/*
 * Deserializes a summary of totalPorCobrar, clientesConDeuda, limiteOtorgado, utilizacionPct,
 * aging buckets and bloqueados, reading each Decimal field through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a payload that lacks any key still decodes, and callers must
 * treat null separately from zero.
 */
@Serializable
data class CarteraResumenResponse(
    @Serializable(with = DecimalSerializer::class)
    val totalPorCobrar: Decimal? = null,
    val clientesConDeuda: Long? = null,
    @Serializable(with = DecimalSerializer::class)
    val limiteOtorgado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val utilizacionPct: Decimal? = null,
    val aging: List<AgingBucketResponse>? = null,
    val bloqueados: Long? = null,
)
