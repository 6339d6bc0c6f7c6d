/*
 * Models one row of a remote response for kotlinx.serialization; every field defaults to null, so
 * a row with missing keys still decodes.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Decoding monto is left to DecimalSerializer rather than a default serializer.
 */
@Serializable
data class ConsolidadoGastoRowResponse(
    val fechaPago: String? = null,
    val codigoGasto: String? = null,
    val clasificacionNombre: String? = null,
    val cuentaContableNombre: String? = null,
    val descripcion: String? = null,
    val nombreRegistradoPor: String? = null,
    val metodoPago: String? = null,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal? = null
)
