/*
 * Serializable body carrying the strings tipoAjuste and motivo and a Decimal nuevoLimite written
 * through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Serialized keys follow the property names, so renaming a property changes the body.
 */
@Serializable
data class AjustarCreditoRequest(
    val tipoAjuste: String,
    @Serializable(with = DecimalSerializer::class)
    val nuevoLimite: Decimal,
    val motivo: String
)
