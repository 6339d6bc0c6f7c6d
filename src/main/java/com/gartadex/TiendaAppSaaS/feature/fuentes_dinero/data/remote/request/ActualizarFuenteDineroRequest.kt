/*
 * Serializable payload holding a name, two permission flags, and an optional descripcion and
 * porcentajeComision, the latter encoded through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Both nullable fields default to null, so callers may omit them when building the request.
 */
@Serializable
data class ActualizarFuenteDineroRequest(
    val nombre: String,
    val permiteIngresos: Boolean,
    val permiteEgresos: Boolean,
    val descripcion: String? = null,
    @Serializable(with = DecimalSerializer::class) val porcentajeComision: Decimal? = null
)
