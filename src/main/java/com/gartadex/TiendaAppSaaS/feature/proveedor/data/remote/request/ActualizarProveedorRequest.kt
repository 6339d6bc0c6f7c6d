/*
 * Holds the body of an update request as a kotlinx.serialization data class in which every field
 * is nullable and defaults to null, so a caller can build it with only the fields it names.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Only latitud, longitud and limiteCredito are written and read through DecimalSerializer. The
 * other fields use the built-in serializers for String, Int, Boolean and List<Int>.
 */
@Serializable
data class ActualizarProveedorRequest(
    val nombre: String? = null,
    val razonSocial: String? = null,
    val nombreComercial: String? = null,
    val nit: String? = null,
    val telefono: String? = null,
    val telefonoSecundario: String? = null,
    val correo: String? = null,
    val direccion: String? = null,
    @Serializable(with = DecimalSerializer::class) val latitud: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val longitud: Decimal? = null,
    val permiteCredito: Boolean? = null,
    @Serializable(with = DecimalSerializer::class) val limiteCredito: Decimal? = null,
    val diasCredito: Int? = null,
    val diasVisita: List<Int>? = null,
    val visitaFrecuencia: String? = null,
    val horaVisita: String? = null,
    val diasEntrega: List<Int>? = null,
    val entregaFrecuencia: String? = null,
    val horaEntrega: String? = null,
    val tagsBusqueda: String? = null,
    val observacion: String? = null,
    val emiteFactura: Boolean? = null,
    val regimenFiscal: String? = null,
    val esAgenteRetencionIva: Boolean? = null,
)
