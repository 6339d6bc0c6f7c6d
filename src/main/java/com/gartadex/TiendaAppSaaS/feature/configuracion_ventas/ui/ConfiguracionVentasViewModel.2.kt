package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.OrdenPresentacionPos
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.feature.facturacion.ui.ComportamientoItemDuplicado

/** Opciones de máx ventas por local. */
val OPCIONES_MAX_VENTAS_LOCAL = listOf(0, 5, 10, 20, 50)

/** Opciones del margen mínimo. */
val OPCIONES_MARGEN_MINIMO = listOf(2, 3, 5, 10, 15, 20, 25, 30)

/** Opciones del margen default. */
val OPCIONES_MARGEN_DEFAULT = listOf(10, 15, 20, 25, 30, 40, 50)

/**
 * Builds the form state from the stored settings. FormatoCompartirUi.desdeKey never fails: a null,
 * unknown or differently cased stored key loads as TICKET. This means a stale or edited value
 * opens the form instead of crashing. Saving then writes back the fallback, not the original
 * string.
 */
private fun ConfiguracionVentas.toFormState() = ConfiguracionVentasFormState(
    margenMinimo = margenMinimo,
    margenDefault = margenDefault,
    // Sin escalones guardados se usa redondeo a entero.
    escalones = escalones.ifEmpty { setOf(TipoRedondeo.ENTERO) },
    mostrarBotonCostos = mostrarBotonCostos,
    autorellenarEfectivo = autorellenarEfectivo,
    autoSeleccionarCf = autoSeleccionarCf,
    guardarLocalPrincipal = guardarLocalPrincipal,
    tipoVenta = TipoVenta.from(tipoVenta),
    comportamientoDuplicado = ComportamientoItemDuplicado.desdeKey(comportamientoDuplicado),
    ordenPresentaciones = OrdenPresentacionPos.desdeKey(ordenPresentaciones),
    mostrarSelloDetalle = mostrarSelloDetalle,
    // Persistido como String del enum (TICKET/PROFESIONAL).
    formatoCompartir = FormatoCompartirUi.desdeKey(formatoCompartir),
    maxVentasLocal = maxVentasLocal,
    logoutAlCerrarTurno = logoutAlCerrarTurno
)
