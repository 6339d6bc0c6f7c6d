/*
 * Describes one quotation summary decoded from a remote JSON response with kotlinx.serialization.
 * Only `id` must be present; the other fields take their declared defaults when the key is
 * missing. The four monetary amounts are read through `DecimalSerializer` into `Decimal`, and the
 * dates stay as unparsed strings.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * A missing amount decodes as `Decimal.ZERO`, so a zero `total` may mean the key was absent. A
 * missing `numeroInterno` gives 0, and missing flags such as `vencida` or `guiaEmitida` give
 * false.
 */
@Serializable
data class CotizacionResumenResponse(
    val id: Long,
    val numeroInterno: Long = 0,
    val numeroDocumento: String? = null,
    val estado: String? = null,
    val clienteId: Long? = null,
    val nombreCliente: String? = null,
    val nombreReferencia: String? = null,
    val fechaEmision: String = "",
    val fechaVencimiento: String? = null,
    @Serializable(with = DecimalSerializer::class) val subtotal: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val totalImpuesto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val totalDescuento: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val total: Decimal = Decimal.ZERO,
    val creadoPorNombre: String? = null,
    val fechaCreacion: String? = null,
    val vencida: Boolean = false,
    val moneda: String? = null,
    val guiaEmitida: Boolean = false,
    val numeroGuia: String? = null,
    val fechaActualizacion: String? = null
)
