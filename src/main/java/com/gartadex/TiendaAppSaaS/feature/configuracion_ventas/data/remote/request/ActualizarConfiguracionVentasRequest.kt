/*
 * Bundles a complete set of sales settings into one immutable, serializable value; no field has a
 * default, so every setting must be supplied.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.request

import kotlinx.serialization.Serializable

/**
 * JSON keys come from the property names, so renaming a property changes the serialized format.
 */
@Serializable
data class ActualizarConfiguracionVentasRequest(
    val margenMinimoPct: Double,
    val margenDefaultPct: Double,
    val tipoRedondeo: List<String>,
    val mostrarBotonCostos: Boolean,
    val autorellenarEfectivo: Boolean,
    val autoSeleccionarCf: Boolean,
    val comportamientoDuplicado: String,
    val ordenPresentaciones: String,
    val mostrarSelloDetalle: Boolean,
    val formatoCompartir: String,
    val tipoVenta: String,
    val maxVentasLocal: Int,
    val guardarLocalPrincipal: Boolean,
    val logoutAlCerrarTurno: Boolean
)
