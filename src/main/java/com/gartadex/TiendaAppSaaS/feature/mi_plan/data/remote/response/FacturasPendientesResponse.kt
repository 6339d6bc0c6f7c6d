package com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Resumen de facturas pendientes. Todos los campos son opcionales.
 *
 * `total` se decodifica con [DecimalSerializer].
 */
@Serializable
data class FacturasPendientesResponse(
    val cantidad: Long? = null,
    @Serializable(with = DecimalSerializer::class) val total: Decimal? = null,
    val proximoVencimiento: String? = null,
    val hayVencidas: Boolean? = null,
)
