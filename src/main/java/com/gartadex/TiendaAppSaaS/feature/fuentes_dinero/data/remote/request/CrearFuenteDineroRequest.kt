/*
 * Carries the fields needed to create a money source, encoded and decoded by
 * kotlinx.serialization, with the commission going through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Description and commission default to null, so input that lacks them still decodes; the source
 * type is a free string that this class does not check.
 */
@Serializable
data class CrearFuenteDineroRequest(
    val codigo: String,
    val nombre: String,
    val tipoFuente: String,
    val permiteIngresos: Boolean,
    val permiteEgresos: Boolean,
    val descripcion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val porcentajeComision: Decimal? = null
)
