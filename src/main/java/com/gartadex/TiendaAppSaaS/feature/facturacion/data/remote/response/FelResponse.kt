package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import kotlinx.serialization.Serializable

// ─────────────────────────────────────────────────────────────────────────────
// FelResponse — respuesta de FEL
// ─────────────────────────────────────────────────────────────────────────────

@Serializable
data class FelResponse(
    val estado: String = "",
    val tipoDte: String? = null,
    val serie: String? = null,
    val numero: String? = null,
    val uuidAutorizacion: String? = null,
    val fechaEmision: String? = null,
    val fechaCertificacion: String? = null,
    val certificadorNombre: String? = null,
    val certificadorNit: String? = null,
    val nombreComercial: String? = null,
    val nombreEmisor: String? = null,
    val nitEmisor: String? = null,
    val direccionEmisor: String? = null,
    val receptorNombre: String? = null,
    val receptorDireccion: String? = null,
    val receptorTelefono: String? = null,
    val serieAdmin: String? = null,
    val numeroAdmin: String? = null,
    val frases: List<String>? = null,
    val qrTexto: String? = null,
    val ambiente: String? = null,
    val mensajeError: String? = null
)
