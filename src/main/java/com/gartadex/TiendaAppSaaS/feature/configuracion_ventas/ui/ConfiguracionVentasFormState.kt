/*
 * Holds the sales-settings form as an immutable value whose defaults seed a new form. Validation
 * returns a copy carrying error messages, and the validity check reads only those stored messages,
 * so validar must run before esValido reflects the current values.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.OrdenPresentacionPos
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.feature.facturacion.ui.ComportamientoItemDuplicado

/**
 * Margins are whole percentages, as the validation message shows. Edits go through copy, so each
 * change produces a new state.
 */
data class ConfiguracionVentasFormState(
    val margenMinimo: Int = 10,
    val margenDefault: Int = 30,
    val tiposRedondeo: Set<TipoRedondeo> = setOf(TipoRedondeo.ENTERO),
    val mostrarBotonCostos: Boolean = false,
    val autorellenarEfectivo: Boolean = true,
    val autoSeleccionarCF: Boolean = true,
    val guardarLocalPrincipal: Boolean = false,
    val tipoVenta: TipoVenta = TipoVenta.DIRECTA,
    val comportamientoDuplicado: ComportamientoItemDuplicado = ComportamientoItemDuplicado.DEFAULT,
    val ordenPresentaciones: OrdenPresentacionPos = OrdenPresentacionPos.DEFAULT,
    val mostrarSelloDetalle: Boolean = false,
    val formatoCompartir: FormatoCompartirUi = FormatoCompartirUi.DEFAULT,
    val maxVentasLocal: Int = 0,
    val logoutAlCerrarTurno: Boolean = false,
    val margenError: String? = null,
    val redondeoError: String? = null
) {
    /**
     * Recomputes both errors from scratch, clearing stale ones. With margenMinimo 10 and
     * margenDefault 5 the margin error is set, while 10 and 10 pass; an empty tiposRedondeo set
     * gets its own error.
     */
    fun validar(): ConfiguracionVentasFormState = copy(
        margenError = if (margenDefault < margenMinimo)
            "El margen sugerido no puede quedar por debajo del mínimo (${margenMinimo}%)."
        else null,
        redondeoError = if (tiposRedondeo.isEmpty()) "Habilita al menos un tipo de redondeo." else null
    )

    /**
     * A copy with bad values but no recorded errors reports valid until validar runs.
     */
    fun esValido(): Boolean = margenError == null && redondeoError == null
}
