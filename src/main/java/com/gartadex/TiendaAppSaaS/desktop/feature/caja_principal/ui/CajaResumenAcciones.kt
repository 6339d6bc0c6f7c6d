/*
 * Groups eighteen UI callbacks into one immutable holder, so that code can receive a single object
 * instead of many separate lambdas. Every callback defaults to a no-op, so a caller can supply
 * only the ones it uses. The companion factory wires sixteen callbacks to a CajaResumenViewModel
 * and takes the other two from the caller.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse

/**
 * A plain class, not a data class, so two holders with the same callbacks compare by identity
 * only.
 */
class CajaResumenAcciones(
    val onRefresh: () -> Unit = {},
    val onAlternarMontos: () -> Unit = {},
    val onTab: (TabResumen) -> Unit = {},
    val onBuscar: (String) -> Unit = {},
    val onReintentar: (TabResumen) -> Unit = {},
    val onVerVenta: (Long) -> Unit = {},
    val onVerGasto: (Long) -> Unit = {},
    val onVerCompra: (Long) -> Unit = {},
    val onVerMovimiento: (MovimientoFuenteResponse) -> Unit = {},
    val onCerrarDetalle: () -> Unit = {},
    val onVerCotizacion: (Long) -> Unit = {},
    val onDespacharCotizacion: (Long) -> Unit = {},
    val onReintentarDetalleCotizacion: () -> Unit = {},
    val onPedidoConfirmado: () -> Unit = {},
    val onAccion: (AccionCaja) -> Unit = {},
    val onAccionRegistrada: (AccionCaja) -> Unit = {},
    val onVerSinSubir: () -> Unit = {},
    val onCerrarCaja: () -> Unit = {}
) {
    companion object {
        /**
         * Bound references capture this vm instance, so a different view model needs a new holder.
         * onVerSinSubir and onCerrarCaja skip the view model and pass straight through.
         */
        fun de(
            vm: CajaResumenViewModel,
            onVerSinSubir: () -> Unit,
            onCerrarCaja: () -> Unit
        ) = CajaResumenAcciones(
            onRefresh = vm::refresh,
            onAlternarMontos = vm::alternarMontos,
            onTab = vm::setTab,
            onBuscar = vm::setBusqueda,
            onReintentar = vm::reintentar,
            onVerVenta = vm::verVenta,
            onVerGasto = vm::verGasto,
            onVerCompra = vm::verCompra,
            onVerMovimiento = vm::verMovimiento,
            onCerrarDetalle = vm::cerrarDetalle,
            onVerCotizacion = vm::verCotizacion,
            onDespacharCotizacion = vm::despacharCotizacion,
            onReintentarDetalleCotizacion = vm::reintentarDetalleCotizacion,
            onPedidoConfirmado = vm::pedidoConfirmado,
            onAccion = vm::abrirAccion,
            onAccionRegistrada = vm::accionRegistrada,
            onVerSinSubir = onVerSinSubir,
            onCerrarCaja = onCerrarCaja
        )
    }
}
