@file:JvmName("ConfiguracionVentasRepositoryKt")

package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain

import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.response.ConfiguracionVentasResponse

/** Domain: la config resuelta del backend (campos triple-estado ya en Boolean). */
fun ConfiguracionVentasResponse.toConfiguracion() = ConfiguracionVentas(
    margenMinimo = margenMinimoPct?.toInt() ?: 10,
    margenDefault = margenDefaultPct?.toInt() ?: 30,
    redondeo = TipoRedondeo.masFino(tipoRedondeo),
    // Set de escalones DISPONIBLES: se mapea tipoRedondeo[] a TipoRedondeo por
    // nombre (sin espacios); una entrada que no coincide con ningún valor del
    // enum se descarta. Si queda vacío, caemos al default legacy {ENTERO}. El
    // redondeo sigue saliendo de masFino() — el set solo gobierna qué
    // escalones se PUEDEN aplicar.
    escalones = (tipoRedondeo ?: emptyList())
        .mapNotNull { nombre -> TipoRedondeo.entries.firstOrNull { it.name == nombre.trim() } }
        .toSet()
        .ifEmpty { setOf(TipoRedondeo.ENTERO) },
    // null → true.
    mostrarBotonCostos = mostrarBotonCostos ?: true,
    // null → true.
    autorellenarEfectivo = autorellenarEfectivo ?: true,
    // null → true.
    autoSeleccionarCf = autoSeleccionarCf ?: true,
    // Comportamiento al duplicar: un null → INCREMENTAR.
    comportamientoDuplicado = comportamientoDuplicado ?: "INCREMENTAR",
    // Orden de las presentaciones en el picker: un null → PRECIO_ASC.
    ordenPresentaciones = ordenPresentaciones ?: "PRECIO_ASC",
    // mostrarSelloDetalle es triple-estado (Boolean?): null ⇒ false.
    mostrarSelloDetalle = mostrarSelloDetalle ?: false,
    // Formato default al compartir: un null → TICKET.
    formatoCompartir = formatoCompartir ?: "TICKET",
    // Tipo de cobro del POS: un null → DIRECTA.
    tipoVenta = tipoVenta ?: "DIRECTA",
    // maxVentasLocal: un null → 0 (= Sin límite).
    maxVentasLocal = maxVentasLocal ?: 0,
    // guardarLocalPrincipal triple-estado (Boolean?): null →
    // false, o sea NO propagar el máximo a la sucursal principal al guardar.
    guardarLocalPrincipal = guardarLocalPrincipal ?: false,
    // logoutAlCerrarTurno triple-estado (Boolean?): null →
    // false, o sea al cerrar todos los turnos se queda en Home (no se desloguea).
    logoutAlCerrarTurno = logoutAlCerrarTurno ?: false,
)
