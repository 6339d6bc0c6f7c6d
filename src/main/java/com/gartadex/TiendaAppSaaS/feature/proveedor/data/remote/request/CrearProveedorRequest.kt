/*
 * Builds a kotlinx.serialization payload in which only nombre must be given, and every other field
 * is optional and defaults to null.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * latitud, longitud and limiteCredito are encoded through DecimalSerializer, named per property.
 * diasVisita and diasEntrega are plain integer lists. The frequency and hour fields are sent as
 * unchecked strings, so any format rules are left to whoever reads them.
 */
@Serializable
data class CrearProveedorRequest(
    val nombre: String,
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
    val esAgenteRetencionIva: Boolean? = null
)
