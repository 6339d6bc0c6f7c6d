/*
 * Holds one bonus entry as an optional presentation id, presentation name and decimal conversion
 * factor.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so JSON missing any of these keys still decodes; the factor is
 * decoded through DecimalSerializer.
 */
@Serializable
data class BonificacionDetalle(
    val presentacionId: Long? = null,
    val nombrePresentacion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val factorConversion: Decimal? = null
)
