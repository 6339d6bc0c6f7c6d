/*
 * Holds the details of a client chosen for a payment, decoded by kotlinx.serialization, with the
 * credit limit, pending balance and available balance read through DecimalSerializer into Decimal
 * values.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id must be present in the payload, and any other missing key takes its default, so absent
 * text and amounts stay null and permiteCredito reads false.
 */
@Serializable
data class ClienteSeleccionadoPagoResponse(
    val id: Long,
    val nombreCompleto: String? = null,
    val nombreNegocio: String? = null,
    val nit: String? = null,
    val cui: String? = null,
    val telefono: String? = null,
    val correo: String? = null,
    val direccion: String? = null,
    val tipoCliente: String? = null,
    val permiteCredito: Boolean = false,
    @Serializable(with = DecimalSerializer::class)
    val limiteCredito: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val saldoPendiente: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val saldoDisponible: Decimal? = null,
    val tipoAjusteCredito: String? = null,
    val observacion: String? = null,
)
