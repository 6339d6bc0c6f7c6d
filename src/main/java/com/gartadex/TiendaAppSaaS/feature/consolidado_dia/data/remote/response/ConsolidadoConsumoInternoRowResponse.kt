/*
 * Maps one row of a remote JSON response with kotlinx.serialization; every field is nullable and
 * defaults to null, so keys missing from the payload decode as null instead of failing.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * costoTotal is decoded through DecimalSerializer; the other fields use the standard String and
 * Long serializers.
 */
@Serializable
data class ConsolidadoConsumoInternoRowResponse(
    val fechaRegistro: String? = null,
    val codigoGasto: String? = null,
    val clasificacionNombre: String? = null,
    val cuentaContableNombre: String? = null,
    val descripcion: String? = null,
    val nombreRegistradoPor: String? = null,
    val aperturaCajaId: Long? = null,
    @Serializable(DecimalSerializer::class)
    val costoTotal: Decimal? = null,
)
