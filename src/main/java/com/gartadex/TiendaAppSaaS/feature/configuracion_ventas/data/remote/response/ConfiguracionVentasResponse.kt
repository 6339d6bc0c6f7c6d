package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Config de ventas tal como la devuelve el backend; los campos ausentes llegan null y
 * toConfiguracion() les pone su default.
 */
@Serializable
data class ConfiguracionVentasResponse(
    val margenMinimoPct: Double? = null,
    val margenDefaultPct: Double? = null,
    val tipoRedondeo: List<String>? = null,
    val mostrarBotonCostos: Boolean? = null,
    val autorellenarEfectivo: Boolean? = null,
    val autoSeleccionarCf: Boolean? = null,
    val comportamientoDuplicado: String? = null,
    val ordenPresentaciones: String? = null,
    val mostrarSelloDetalle: Boolean? = null,
    val formatoCompartir: String? = null,
    val tipoVenta: String? = null,
    val maxVentasLocal: Int? = null,
    val guardarLocalPrincipal: Boolean? = null,
    val logoutAlCerrarTurno: Boolean? = null,
)
