/*
 * Models one fiscal document entry for kotlinx.serialization. Every field is nullable with a null
 * default, so JSON that leaves out any key still decodes. The two amounts are read through
 * DecimalSerializer into Decimal.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The issue, certification and cancellation dates are kept as raw strings, so no date parsing or
 * validation happens while decoding.
 */
@Serializable
data class FiscalDocumentoItemResponse(
    val documentoId: Long? = null,
    val ventaId: Long? = null,
    val numeroVenta: Long? = null,
    val tipoDte: String? = null,
    val estado: String? = null,
    val facturaParcial: Boolean? = null,
    val serie: String? = null,
    val numero: String? = null,
    val uuidAutorizacion: String? = null,
    val receptorTipo: String? = null,
    val receptorId: String? = null,
    val receptorNombre: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoTotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoImpuesto: Decimal? = null,
    val fechaEmision: String? = null,
    val fechaCertificacion: String? = null,
    val fechaAnulacion: String? = null,
    val motivoAnulacion: String? = null,
    val anuladoPorNombre: String? = null
)
