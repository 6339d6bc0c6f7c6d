/*
 * Holds the detail record of a client as decoded from a JSON response with kotlinx.serialization:
 * identity and contact data, map coordinates, location segment, credit figures and audit names
 * with dates. Decimal fields go through DecimalSerializer, while dates and type codes stay as raw
 * strings.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id is required, and every other key may be absent, taking its default: for example, a
 * payload without limiteCredito yields Decimal.ZERO. With default Json settings, an explicit null
 * on a non-nullable field such as nombres fails decoding instead of falling back. tipoCliente and
 * tipoAjusteCredito accept any string unchecked.
 */
@Serializable
data class ClienteDetalleResponse(
    val id: Long,
    val nombres: String = "",
    val apellidos: String? = null,
    val nombreCompleto: String = "",
    val nombreNegocio: String? = null,
    val nit: String? = null,
    val cui: String? = null,
    val telefono: String? = null,
    val correo: String? = null,
    val direccion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val latitud: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val longitud: Decimal? = null,
    val tipoCliente: String = "REGULAR",
    val estado: Boolean = true,
    val observacion: String? = null,
    val segmentoUbicacionId: Long? = null,
    val nombreSegmentoUbicacion: String? = null,
    val colorHexSegmentoUbicacion: String? = null,
    val urlImagen: String? = null,
    val permiteCredito: Boolean = false,
    @Serializable(with = DecimalSerializer::class)
    val limiteCredito: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoPendiente: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoDisponible: Decimal = Decimal.ZERO,
    val tipoAjusteCredito: String = "SIN_AJUSTE",
    val motivoAjusteCredito: String? = null,
    val nombreCreditoAutorizadoPor: String? = null,
    val nombreCreditoAjustadoPor: String? = null,
    val fechaCreditoAjustado: String? = null,
    val nombreCreadoPor: String? = null,
    val fechaCreacion: String? = null,
    val nombreActualizadoPor: String? = null,
    val fechaActualizacion: String? = null,
    val nombreEliminadoPor: String? = null,
    val fechaEliminacion: String? = null
)
