/*
 * Holds a response body decoded with kotlinx.serialization, where the Decimal fields go through
 * DecimalSerializer and the optional lineas list holds IntencionAjusteLineaResponse items.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the payload decode to an empty string,
 * Decimal.ZERO or null instead of failing.
 */
@Serializable
data class IntencionAjusteResponse(
    val motivo: String = "",
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal = Decimal.ZERO,
    val comentario: String? = null,
    val notaSerie: String? = null,
    val notaNumero: String? = null,
    val notaFecha: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val notaMonto: Decimal? = null,
    val compraReferenciaId: Long? = null,
    val salidaPrevia: Boolean? = null,
    val lineas: List<IntencionAjusteLineaResponse>? = null,
)
