/*
 * Carries an update to a purchase as a serializable body in which every field is nullable and
 * defaults to null, so a caller can fill in only the values it sets.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The two Decimal fields are encoded and decoded through DecimalSerializer rather than a default
 * serializer.
 */
@Serializable
data class ActualizarCompraRequest(
    val tipoDocumento: String? = null,
    val confirmarCambioTipoDocumento: Boolean? = null,
    val serieDocumento: String? = null,
    val numeroDocumento: String? = null,
    val fechaDocumento: String? = null,
    val fechaVencimiento: String? = null,
    val condicionPago: String? = null,
    val proveedorId: Long? = null,
    val observacion: String? = null,
    @Serializable(with = DecimalSerializer::class) val subtotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val descuentoComercial: Decimal? = null,
    val intencionPago: IntencionPagoRequest? = null,
    val intencionAjustes: List<IntencionAjusteRequest>? = null,
)
