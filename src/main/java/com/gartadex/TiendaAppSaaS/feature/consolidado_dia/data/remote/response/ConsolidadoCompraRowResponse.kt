/*
 * Declares a kotlinx.serialization model for one row of a remote response, with its three money
 * amounts decoded through DecimalSerializer into Decimal rather than a plain number type.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key missing from the payload decodes to
 * null instead of failing deserialization; callers must handle null for each field, including
 * compraId.
 */
@Serializable
data class ConsolidadoCompraRowResponse(
    val compraId: Long? = null,
    val numeroInterno: Long? = null,
    val fechaRegistro: String? = null,
    val nombreProveedor: String? = null,
    val tipoDocumento: String? = null,
    val serieDocumento: String? = null,
    val numeroDocumento: String? = null,
    val condicionPago: String? = null,
    @Serializable(with = DecimalSerializer::class) val total: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val saldoPendiente: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val pagadoHoy: Decimal? = null,
    val formaPago: String? = null,
)
