package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Decimal goes through DecimalSerializer; nuevoLimite may be null, but motivo has no default and
 * is always required.
 */
@Serializable
data class ReactivarCreditoRequest(
    @Serializable(with = DecimalSerializer::class)
    val nuevoLimite: Decimal? = null,  // Si se quiere cambiar el límite al reactivar
    val motivo: String
)
