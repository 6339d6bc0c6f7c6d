/*
 * Holds one decoded detail record whose keys are read by kotlinx.serialization into a single
 * immutable data class. The four Decimal-typed fields (the latitude/longitude pair, limiteCredito
 * and saldoPendiente) are read and written through DecimalSerializer, and the nested contactos
 * list is decoded as ContactoProveedorResponse items.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so it is the one key decoding requires. Any other absent key takes its
 * default: null, false, true for estado, "SIN_DEFINIR", Decimal.ZERO or an empty list. An explicit
 * JSON null on a non-nullable field such as nombre gets its default only if the Json instance
 * coerces input values.
 */
@Serializable
data class ProveedorDetalleResponse(
    val id: Long,
    val nombre: String = "",
    val razonSocial: String? = null,
    val nombreComercial: String? = null,
    val nit: String? = null,
    val telefono: String? = null,
    val telefonoSecundario: String? = null,
    val correo: String? = null,
    val direccion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val latitud: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val longitud: Decimal? = null,
    val permiteCredito: Boolean = false,
    @Serializable(with = DecimalSerializer::class)
    val limiteCredito: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoPendiente: Decimal = Decimal.ZERO,
    val diasCredito: Int? = null,
    val diasVisita: List<Int>? = null,
    val visitaFrecuencia: String? = null,
    val horaVisita: String? = null,
    val diasEntrega: List<Int>? = null,
    val entregaFrecuencia: String? = null,
    val horaEntrega: String? = null,
    val emiteFactura: Boolean = false,
    val regimenFiscal: String = "SIN_DEFINIR",
    val esAgenteRetencionIva: Boolean = false,
    val tagsBusqueda: String? = null,
    val observacion: String? = null,
    val urlImagen: String? = null,
    val estado: Boolean = true,
    val nombreCreadoPor: String? = null,
    val fechaCreacion: String? = null,
    val nombreActualizadoPor: String? = null,
    val fechaActualizacion: String? = null,
    val nombreEliminadoPor: String? = null,
    val fechaEliminacion: String? = null,
    val contactos: List<ContactoProveedorResponse> = emptyList()
)
