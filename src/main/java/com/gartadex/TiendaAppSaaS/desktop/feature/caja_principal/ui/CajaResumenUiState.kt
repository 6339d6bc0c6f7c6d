package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.runtime.Immutable
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.TipoMovimiento
import java.math.BigDecimal

/**
 * Estado de la columna derecha de CajaPrincipalDesktop: totales del turno,
 * gastos, compras, movimientos, borradores, cotizaciones y estado FEL, mas
 * los tabs (Ventas/Cotizaciones/Gastos/Compras/Movimientos) y el panel de
 * detalle. Los montos estan ocultos por defecto.
 */
@Immutable
data class CajaResumenUiState(
    /** Caja seleccionada en CajaPrincipalDesktop. */
    val cajaId: Long? = null,
    val apertura: AperturaCajaResponse? = null,
    val isRefreshing: Boolean = false,

    // ── ventas del turno (servidor + local pendientes) ──
    val saldoCajaActual: BigDecimal? = null,
    val isLoadingSaldoCaja: Boolean = false,
    val ventasServidorCount: Int = 0,
    val ventasServidorMonto: BigDecimal = BigDecimal.ZERO,
    val ventasSinSubir: Int = 0,
    val montoSinSubir: BigDecimal = BigDecimal.ZERO,
    val errorTotales: Boolean = false,

    // ── gastos del turno ──
    val gastos: List<GastoResumenResponse> = emptyList(),
    /** Consumos internos del turno. Se muestran junto a los gastos del
     *  usuario, pero NO cuentan en totalGastos. */
    val consumosInternos: List<GastoResumenResponse> = emptyList(),
    val isLoadingGastos: Boolean = false,
    val errorGastos: Boolean = false,

    // ── compras del turno ──
    // El monto de caja de cada compra se deriva de los movimientos de caja
    // de la lista de abajo.
    val compras: List<CompraResumenResponse> = emptyList(),
    val isLoadingCompras: Boolean = false,
    /** Sin permiso para ver Compras: el conteo del tab es 0. */
    val sinPermisoCompras: Boolean = false,
    val errorCompras: Boolean = false,

    // ── movimientos de caja ──
    val movimientos: List<MovimientoFuenteResponse> = emptyList(),
    val isLoadingMovimientos: Boolean = false,
    val errorMovimientos: Boolean = false,

    // ── borrador de facturacion ──
    val ventasBorrador: List<VentaResumenResponse> = emptyList(),
    val isLoadingBorradores: Boolean = false,
    val errorBorradores: Boolean = false,

    // ── cotizaciones del turno ──
    val cotizaciones: List<CotizacionResumenResponse> = emptyList(),
    val isLoadingCotizaciones: Boolean = false,
    val errorCotizaciones: Boolean = false,
    /** ID de la cotizacion que se esta despachando. */
    val cotizacionDespachandoId: Long? = null,
    /** Detalle de la cotizacion abierta en el panel. */
    val cotizacionDetalle: CotizacionDetalleResponse? = null,
    val isLoadingCotizacionDetalle: Boolean = false,
    val errorCotizacionDetalle: Boolean = false,

    // ── estado del servicio FEL ──
    val felActivo: Boolean = false,

    // ── UI de la columna derecha ──
    val tab: TabResumen = TabResumen.VENTAS,
    /** Filtro del tab activo. */
    val busqueda: String = "",
    /** Los montos estan ocultos por defecto; el ojo los revela/oculta. */
    val montosVisibles: Boolean = false,
    /** Panel de detalle abierto, o null si no hay ninguno. */
    val detalle: DetalleResumen? = null,
    /** Aviso breve cuando una venta del tab salio al cobro y ya no esta en el borrador. */
    val avisoVentaProcesada: String? = null,
) {
    // Only the exact state "ABIERTA" counts; a null apertura or any other state gives false, and
    // then every tab badge shows 0.
    val tieneApertura: Boolean get() = apertura?.estadoApertura == "ABIERTA"

    /** Total de operaciones contabilizadas (validadas + pendientes de subir). */
    val countVentas: Int get() = ventasServidorCount + ventasSinSubir

    /** Total cobrado (validadas + pendientes de subir). */
    val totalVentas: BigDecimal get() = ventasServidorMonto + montoSinSubir

    // Only the user's gastos are summed; consumosInternos are left out even though the Gastos tab
    // lists them. Each amount goes through its string form.
    val totalGastos: BigDecimal get() = gastos.fold(BigDecimal.ZERO) { acc, g ->
        acc + BigDecimal(g.montoTotal.toString())
    }

    /** Gastos del usuario + consumos internos del turno (misma lista visual). */
    val gastosDelTurno: List<GastoResumenResponse> get() = gastos + consumosInternos

    /**
     * Monto de caja movido por cada compra del turno, derivado de sus
     * movimientos (origenTipo=COMPRA, origenId=compra.id). Si hay varios se
     * suman: los de tipo positivo restan y los demas suman. Compras sin
     * movimiento no aparecen en el mapa.
     */
    val montoDeCajaPorCompra: Map<Long, BigDecimal> get() = movimientos
        .filter { it.origenTipo == "COMPRA" && it.origenId != null }
        .groupBy { it.origenId!! }
        .mapValues { (_, mvs) ->
            mvs.fold(BigDecimal.ZERO) { acc, mv ->
                val monto = BigDecimal(mv.monto.toString())
                // A movement whose type is positive is subtracted and every other one, including a
                // type that TipoMovimiento.from does not recognise, is added. Example: 100 of a
                // positive type plus 30 of another type gives -100 + 30 = -70, so
                // comprasDeEstaCaja leaves that compra out.
                val negativo = TipoMovimiento.from(mv.tipoMovimiento)?.esPositivo == true
                if (negativo) acc - monto else acc + monto
            }
        }

    /**
     * Compras que salieron de caja en este turno (monto > 0). Sin movimiento
     * de caja no se muestran.
     */
    val comprasDeEstaCaja: List<CompraResumenResponse> get() {
        // The getter regroups all movements on every read, so it is read once here rather than
        // once per compra.
        val porCompra = montoDeCajaPorCompra
        // A compra with no movement counts as zero, and only a net amount above zero keeps it, so
        // zero and negative nets are dropped as well.
        return compras.filter { (porCompra[it.id] ?: BigDecimal.ZERO).signum() > 0 }
    }

    /** Conteo visible en el badge de cada tab. */
    fun conteo(tab: TabResumen): Int = if (!tieneApertura) 0 else when (tab) {
        // This badge counts draft sales, not countVentas.
        TabResumen.VENTAS -> ventasBorrador.size
        TabResumen.COTIZACIONES -> cotizaciones.size
        // Unlike totalGastos, this count includes consumos internos.
        TabResumen.GASTOS -> gastosDelTurno.size
        // Solo las compras que salieron de caja en este turno.
        // Con sinPermisoCompras el conteo es 0.
        TabResumen.COMPRAS -> if (sinPermisoCompras) 0 else comprasDeEstaCaja.size
        // Every movement counts here, not only those tied to a compra.
        TabResumen.MOVIMIENTOS -> movimientos.size
    }
}
