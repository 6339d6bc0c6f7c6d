package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.DespacharCotizacion
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoRepository
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import java.util.logging.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel del Resumen de Caja: saldo, ventas, borradores, cotizaciones,
 * gastos, movimientos y compras del turno abierto.
 */
class CajaResumenViewModel(
    private val aperturaRepository: AperturaCajaRepository,
    private val ventaRemoteRepository: VentaRemoteRepository,
    private val ventaLocalRepository: VentaLocalRepository,
    private val sessionManager: SessionManager,
    private val gastoRepository: GastoRepository?,
    private val movimientoRepository: MovimientoFuenteRepository?,
    private val compraRepository: CompraRepository?,
    private val cajaEnVivo: CajaEnVivo?,
    private val cotizacionRepository: CotizacionRepository? = null,
    internal val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {

    internal val _uiState = MutableStateFlow(
        CajaResumenUiState(
            // El estado arranca con el indicador FEL de la sesión actual.
            felActivo = sessionManager.userInfo.value?.empresa_usa_fel == true,
        )
    )
    val uiState: StateFlow<CajaResumenUiState> = _uiState.asStateFlow()

    /** Flujo de "Despachar y cobrar" de una cotización. */
    private val despachar: DespacharCotizacion? =
        cotizacionRepository?.let { DespacharCotizacion(it) }

    /**
     * 0L stands for "no user" when the session has no userInfo yet.
     */
    private val usuarioEmpresaId: Long
        get() = sessionManager.userInfo.value?.usuarioEmpresaId ?: 0L

    private var ventasJob: Job? = null
    private var localesJob: Job? = null
    private var gastosJob: Job? = null
    private var comprasJob: Job? = null
    private var movimientosJob: Job? = null
    private var borradoresJob: Job? = null
    private var cotizacionesJob: Job? = null
    private var cotizacionDetalleJob: Job? = null
    private var saldoJob: Job? = null

    // ─── SSE en vivo ────────────────────────────────────────────────────────
    // Cada tag recibido se traduce a las cargas de la dimensión afectada.
    // Los tags desconocidos se ignoran.

    /**
     * Los tags se agrupan y se aplican juntos tras una breve espera, en lugar
     * de recargar una vez por tag.
     */
    private var sseJob: Job? = null
    internal var refrescoSseJob: Job? = null
    internal val tagsPendientes = mutableSetOf<String>()

    internal var sseIntentos = 0
    internal var cajaConectadaAntes = false

    /** Emite cuando el saldo de la caja pudo haber cambiado. */
    internal val _saldoCambiado = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val saldoCambiado: SharedFlow<Unit> = _saldoCambiado.asSharedFlow()

    internal var sseActivo = false

    /** Carga el resumen para [apertura] (null = sin turno abierto). */
    fun cargar(apertura: AperturaCajaResponse?) {
        val anterior = _uiState.value.apertura
        // With a null apertura the previous cajaId is kept, so the screen still knows which caja
        // it belongs to.
        _uiState.update { it.copy(cajaId = apertura?.cajaFisicaId ?: it.cajaId, apertura = apertura) }
        if (apertura == null) {
            limpiarTurno()
            return
        }
        // Misma apertura y mismo estado → no refrescar.
        if (anterior?.id == apertura.id &&
            anterior.estadoApertura == apertura.estadoApertura
        ) return
        // Un turno NUEVO descarta el estado del anterior; el MISMO turno
        // conserva las cifras mientras recarga.
        if (anterior?.id != apertura.id) limpiarTurno(conservarApertura = true)
        cargarTodo(apertura)
    }

    /** Refrescar todo el resumen. */
    fun refresh() {
        val apertura = _uiState.value.apertura ?: return
        cargarTodo(apertura)
        // Tells observers that the saldo may have changed, in addition to the reload done by
        // cargarSaldoCaja.
        _saldoCambiado.tryEmit(Unit)
    }

    private fun cargarTodo(apertura: AperturaCajaResponse) {
        cargarSaldoCaja(apertura.cajaFisicaId)
        cargarTotalesVentas(apertura.id)
        observarVentasLocales(apertura.id)
        cargarBorradores()
        cargarCotizaciones()
        cargarGastos(apertura.id)
        cargarMovimientos(apertura.id)
        cargarCompras(diaOperativo(apertura))
    }

    /**
     * Día del turno para el módulo de compras: la fecha operativa de la
     * apertura, con fallback a la fecha de la apertura.
     */
    private fun diaOperativo(apertura: AperturaCajaResponse): String? =
        apertura.fechaOperativa?.takeIf { it.isNotBlank() }
            ?: apertura.fechaHoraApertura?.substringBefore("T")?.takeIf { it.isNotBlank() }

    /** Frena todas las cargas del turno anterior y desecha el estado. */
    private fun limpiarTurno(conservarApertura: Boolean = false) {
        // The borrador and cotización queries are not filtered by apertura, so those jobs are not
        // cancelled on a turn change. SSE jobs are also left alone.
        listOf(ventasJob, localesJob, gastosJob, comprasJob, movimientosJob, saldoJob)
            .forEach { it?.cancel() }
        _uiState.update {
            // A fresh state is built, so any field not copied here, including lists, errors and
            // detalle, returns to its default.
            CajaResumenUiState(
                cajaId = it.cajaId,
                apertura = if (conservarApertura) it.apertura else null,
                // Se conservan el indicador FEL y las preferencias de vista.
                felActivo = it.felActivo,
                tab = it.tab,
                montosVisibles = it.montosVisibles,
            )
        }
    }

    private fun cargarSaldoCaja(cajaId: Long) {
        saldoJob?.cancel()
        _uiState.update { it.copy(isLoadingSaldoCaja = true) }
        saldoJob = viewModelScope.launch {
            try {
                // Fuentes activas de la caja → principal; si no hay, la
                // operativa; si tampoco, la primera.
                val fuentes = aperturaRepository.listarFuentesPorCaja(cajaId)
                val activas = fuentes.filter { it.activa }
                // Priority among active sources: principal first, then CAJA_OPERATIVA, then any
                // active source. With no active source the saldo is null.
                val fuente = activas.firstOrNull { it.esPrincipal }
                    ?: activas.firstOrNull { it.tipoFuente == "CAJA_OPERATIVA" }
                    ?: activas.firstOrNull()
                val saldo = fuente?.saldoActual?.let { BigDecimal(it.toString()) }
                _uiState.update { it.copy(saldoCajaActual = saldo, isLoadingSaldoCaja = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.warning("Saldo de la caja $cajaId: ${e.message}")
                // On failure the saldo is cleared to null rather than keeping a possibly stale
                // figure.
                _uiState.update { it.copy(saldoCajaActual = null, isLoadingSaldoCaja = false) }
            }
        }
    }

    /**
     * Totales de ventas CONFIRMADAS del turno desde el servidor, recorriendo
     * hasta [MAX_PAGINAS_VENTAS] páginas.
     */
    internal fun cargarTotalesVentas(aperturaId: Long) {
        ventasJob?.cancel()
        ventasJob = viewModelScope.launch {
            try {
                var cantidad = 0
                var monto = BigDecimal.ZERO
                var pagina = 0
                do {
                    val resp = ventaRemoteRepository.listarVentas(
                        VentaFiltroConsulta(
                            estadoVenta = EstadoVenta.CONFIRMADA,
                            aperturaCajaId = aperturaId,
                        ),
                        page = pagina,
                        size = PAGE_SIZE,
                    )
                    // The amount is built from its text form so the BigDecimal keeps the printed
                    // decimal digits instead of a binary floating-point expansion.
                    resp.content.forEach { monto += BigDecimal(it.total.toString()) }
                    // cantidad is the server's full count, but monto only adds the pages actually
                    // fetched. Beyond 20 × 50 = 1000 sales, monto covers only the first 1000.
                    cantidad = resp.totalElements.toInt()
                    pagina++
                } while (!resp.last && resp.content.isNotEmpty() && pagina < MAX_PAGINAS_VENTAS)
                _uiState.update {
                    it.copy(ventasServidorCount = cantidad, ventasServidorMonto = monto, errorTotales = false)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Los totales anteriores se conservan.
                log.warning("Totales de ventas del turno $aperturaId: ${e.message}")
                _uiState.update { it.copy(errorTotales = true) }
            }
        }
    }

    /** Ventas CONFIRMADAS locales del turno — se recomputan solas con cada pedido. */
    private fun observarVentasLocales(aperturaId: Long) {
        // A live collector is kept because the local flow recomputes itself. limpiarTurno cancels
        // this job on a turn change, so a new aperturaId always gets a new collector.
        if (localesJob?.isActive == true) return
        localesJob = viewModelScope.launch {
            ventaLocalRepository.getConfirmadasDeTurnoFlow(usuarioEmpresaId, aperturaId)
                .collect(CajaResumenViewModelObservarVentasLocales(this@CajaResumenViewModel, aperturaId))
        }
    }

    /** Ventas en BORRADOR. */
    fun cargarBorradores() {
        borradoresJob?.cancel()
        // Only the first PAGE_SIZE borradores are loaded, with no apertura filter.
        _uiState.update { it.copy(isLoadingBorradores = true, errorBorradores = false) }
        borradoresJob = viewModelScope.launch {
            try {
                val resp = ventaRemoteRepository.listarVentas(
                    VentaFiltroConsulta(estadoVenta = EstadoVenta.BORRADOR),
                    page = 0,
                    size = PAGE_SIZE,
                )
                _uiState.update {
                    it.copy(isLoadingBorradores = false, ventasBorrador = resp.content)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.warning("Ventas pendientes: ${e.message}")
                _uiState.update { it.copy(isLoadingBorradores = false, errorBorradores = true) }
            }
        }
    }

    /** Gastos del turno. */
    private fun cargarGastos(aperturaId: Long) {
        val repo = gastoRepository ?: return
        gastosJob?.cancel()
        _uiState.update { it.copy(isLoadingGastos = true, errorGastos = false) }
        gastosJob = viewModelScope.launch {
            try {
                cargarGastos(repo, aperturaId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.warning("Gastos del turno $aperturaId: ${e.message}")
                _uiState.update { it.copy(isLoadingGastos = false, errorGastos = true) }
            }
        }
    }

    /** Historial de movimientos de la fuente del turno. */
    private fun cargarMovimientos(aperturaId: Long) {
        val repo = movimientoRepository ?: return
        movimientosJob?.cancel()
        _uiState.update { it.copy(isLoadingMovimientos = true, errorMovimientos = false) }
        movimientosJob = viewModelScope.launch {
            try {
                val lista = repo.listarPorApertura(aperturaId)
                _uiState.update { it.copy(isLoadingMovimientos = false, movimientos = lista.orEmpty()) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.warning("Movimientos del turno $aperturaId: ${e.message}")
                _uiState.update { it.copy(isLoadingMovimientos = false, errorMovimientos = true) }
            }
        }
    }

    /**
     * Compras del día operativo del turno. Sin permiso de compras no se
     * piden: se muestra el estado de "sin acceso".
     */
    private fun cargarCompras(dia: String?) {
        val repo = compraRepository ?: return
        // Without an operative day nothing is requested and the compras state stays as it was.
        if (dia == null) return
        // The permission is checked on every call, so a session that loses COMPRAS_VER shows "sin
        // acceso" on the next load.
        if (!sessionManager.hasPermission(AppPermission.COMPRAS_VER)) {
            _uiState.update {
                it.copy(
                    compras = emptyList(),
                    isLoadingCompras = false,
                    sinPermisoCompras = true,
                    errorCompras = false,
                )
            }
            return
        }
        comprasJob?.cancel()
        _uiState.update { it.copy(isLoadingCompras = true, errorCompras = false) }
        comprasJob = viewModelScope.launch {
            try {
                cargarComprasDelDia(repo, dia)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.warning("Compras del turno ($dia): ${e.message}")
                _uiState.update { it.copy(isLoadingCompras = false, errorCompras = true) }
            }
        }
    }

    /**
     * Cotizaciones ACEPTADA, ENVIADA y BORRADOR (una consulta por estado);
     * las demás quedan fuera.
     */
    fun cargarCotizaciones() {
        val repo = cotizacionRepository ?: return
        cotizacionesJob?.cancel()
        _uiState.update { it.copy(isLoadingCotizaciones = true, errorCotizaciones = false) }
        cotizacionesJob = viewModelScope.launch {
            try {
                val acumuladas = mutableListOf<CotizacionResumenResponse>()
                // One request per state, run one after another, and only the first PAGE_SIZE items
                // of each. A failure in any of them discards all three results.
                for (estado in listOf(
                    EstadoCotizacion.ACEPTADA,
                    EstadoCotizacion.ENVIADA,
                    EstadoCotizacion.BORRADOR,
                )) {
                    val pagina = repo.listarPaginado(estado.value, size = PAGE_SIZE)
                    acumuladas += pagina.content
                }
                // Merging three queries breaks each query's own order, so the combined list is
                // sorted by id, highest first.
                val ordenadas = acumuladas.sortedByDescending { it.id }
                _uiState.update { it.copy(isLoadingCotizaciones = false, cotizaciones = ordenadas) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.warning("Cotizaciones: ${e.message}")
                _uiState.update { it.copy(isLoadingCotizaciones = false, errorCotizaciones = true) }
            }
        }
    }

    // ─── Detalle y navegación del modal ─────────────────────────────────────

    fun verCotizacion(id: Long) {
        // The previous document is cleared first so the modal never shows another cotización while
        // this one loads.
        _uiState.update { it.copy(cotizacionDetalle = null, detalle = DetalleResumen.Cotizacion(id)) }
        cargarDetalleCotizacion(id)
    }

    /** Reintenta la carga del detalle tras un fallo. */
    fun reintentarDetalleCotizacion() {
        (_uiState.value.detalle as? DetalleResumen.Cotizacion)?.let { cargarDetalleCotizacion(it.id) }
    }

    /** Carga el documento completo de la cotización. */
    private fun cargarDetalleCotizacion(id: Long) {
        val repo = cotizacionRepository ?: return
        cotizacionDetalleJob?.cancel()
        _uiState.update { it.copy(isLoadingCotizacionDetalle = true, errorCotizacionDetalle = false) }
        cotizacionDetalleJob = viewModelScope.launch {
            try {
                val detalle = repo.obtenerPorId(id)
                _uiState.update { it.copy(cotizacionDetalle = detalle, isLoadingCotizacionDetalle = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.warning("Detalle de la cotización #$id: ${e.message}")
                _uiState.update { it.copy(isLoadingCotizacionDetalle = false, errorCotizacionDetalle = true) }
            }
        }
    }

    /** Cobrar la cotización (acepta → factura → cobra). */
    fun despacharCotizacion(id: Long) {
        val despachar = despachar ?: return
        val state = _uiState.value
        // Una sola acción a la vez: las re-entradas durante la espera se ignoran.
        if (state.cotizacionDespachandoId != null) return
        // Only cotizaciones present in the loaded list can be dispatched, because ejecutar needs
        // their resumen.
        val resumen = state.cotizaciones.find { it.id == id } ?: return
        _uiState.update { it.copy(cotizacionDespachandoId = id) }
        viewModelScope.launch {
            try {
                despachar(id, resumen.estado)
                // The flag is cleared before refresh, so the reloaded list does not show the
                // cotización as still in progress.
                _uiState.update { it.copy(cotizacionDespachandoId = null) }
                refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.warning("Despacho de la cotización #$id: ${e.message}")
                _uiState.update { it.copy(cotizacionDespachandoId = null) }
            }
        }
    }

    /** Botón «Reintentar» del error de un apartado: recarga SOLO lo que falló. */
    fun reintentar(tab: TabResumen) {
        val apertura = _uiState.value.apertura ?: return
        when (tab) {
            TabResumen.VENTAS -> cargarBorradores()
            TabResumen.COTIZACIONES -> cargarCotizaciones()
            TabResumen.GASTOS -> cargarGastos(apertura.id)
            TabResumen.COMPRAS -> {
                // Compras muestra también el historial de movimientos: se
                // recarga solo si falló.
                if (_uiState.value.errorMovimientos) cargarMovimientos(apertura.id)
                cargarCompras(diaOperativo(apertura))
            }
            TabResumen.MOVIMIENTOS -> cargarMovimientos(apertura.id)
        }
    }

    fun setTab(tab: TabResumen) {
        // Cambiar de tab reinicia el filtro.
        _uiState.update { it.copy(tab = tab, busqueda = "") }
    }

    fun setBusqueda(q: String) {
        _uiState.update { it.copy(busqueda = q) }
    }

    fun alternarMontos() {
        _uiState.update { it.copy(montosVisibles = !it.montosVisibles) }
    }

    /**
     * ventaDetalle is cleared so the modal does not show data from a previously opened sale.
     */
    fun verVenta(id: Long) = _uiState.update { it.copy(detalle = DetalleResumen.Venta(id), avisoVentaProcesada = null) }

    fun verGasto(id: Long) = _uiState.update { it.copy(detalle = DetalleResumen.Gasto(id)) }

    fun verCompra(id: Long) = _uiState.update { it.copy(detalle = DetalleResumen.Compra(id)) }

    fun verMovimiento(mov: MovimientoFuenteResponse) =
        _uiState.update { it.copy(detalle = DetalleResumen.Movimiento(mov)) }

    fun cerrarDetalle() {
        _uiState.update { it.copy(detalle = null) }
    }

    /** Cierra el detalle y refresca todo el resumen. */
    fun pedidoConfirmado() {
        cerrarDetalle()
        refresh()
    }

    fun abrirCierre() {
        if (!_uiState.value.tieneApertura) return
        _uiState.update { it.copy(detalle = DetalleResumen.Cierre) }
    }

    fun abrirAccion(accion: AccionCaja) {
        if (!_uiState.value.tieneApertura) return
        _uiState.update { it.copy(detalle = DetalleResumen.Accion(accion)) }
    }

    /**
     * Tras un movimiento registrado, consumo o gasto: refresca SOLO esa lista
     * más el saldo.
     */
    fun accionRegistrada(accion: AccionCaja) {
        val apertura = _uiState.value.apertura ?: return
        _uiState.update { it.copy(detalle = null) }
        when (accion) {
            // CONSUMO_INTERNO reloads only gastos. GASTO reloads gastos, movimientos and saldo.
            // Any other action reloads movimientos and saldo.
            AccionCaja.GASTO, AccionCaja.CONSUMO_INTERNO -> cargarGastos(apertura.id)
            else -> Unit
        }
        if (accion != AccionCaja.CONSUMO_INTERNO) {
            // Los movimientos impactan el saldo de caja.
            cargarMovimientos(apertura.id)
            cargarSaldoCaja(apertura.cajaFisicaId)
        }
    }

    // ─── SSE en vivo ────────────────────────────────────────────────────────

    /** Activa el SSE; si ya hay una conexión viva no hace nada más. */
    fun activarSse() {
        sseActivo = true
        // While a connection is live, only the flag is set. The retry counter is not reset.
        if (sseJob?.isActive == true) return
        sseIntentos = 0
        conectarSse()
    }

    fun desactivarSse() {
        sseActivo = false
        sseJob?.cancel()
        sseJob = null
        refrescoSseJob?.cancel()
        tagsPendientes.clear()
        // Resetting this flag means the first enrolment after the next activarSse does not trigger
        // a refresh.
        cajaConectadaAntes = false
    }

    internal fun conectarSse() {
        // Without a CajaEnVivo no connection is made, and no retry is ever scheduled.
        val cajas = cajaEnVivo ?: return   // sin SSE inyectado
        sseJob?.cancel()
        sseJob = viewModelScope.launch {
            try {
                escucharCajaEnVivo(cajas, this@CajaResumenViewModel)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log.warning("SSE caja: ${e.message ?: e::class.simpleName}")
                // Cerrado and Error retry from the collector; only a failure while collecting retries here.
                if (sseActivo) reintentarSse()
            }
        }
    }

    internal fun aplicarEvento(tag: String) {
        // Without an apertura the tag is dropped: it has already been removed from tagsPendientes
        // and is not replayed later.
        val apertura = _uiState.value.apertura ?: return
        when (tag) {
            "MOVIMIENTO_REGISTRADO" -> {
                cargarMovimientos(apertura.id)
                cargarSaldoCaja(apertura.cajaFisicaId)
                cargarCompras(diaOperativo(apertura))
                _saldoCambiado.tryEmit(Unit)
            }
            "VENTA_COMPLETADA", "VENTA_ANULADA" -> {
                cargarTotalesVentas(apertura.id)
                cargarBorradores()
                cargarMovimientos(apertura.id)
                cargarSaldoCaja(apertura.cajaFisicaId)
                _saldoCambiado.tryEmit(Unit)
            }
            "GASTO_REGISTRADO" -> {
                cargarGastos(apertura.id)
                cargarSaldoCaja(apertura.cajaFisicaId)
                _saldoCambiado.tryEmit(Unit)
            }
            "VENTA_CAMBIOS", "VENTA_CREADA" -> {
                cargarBorradores()
                cargarTotalesVentas(apertura.id)
            }
            else -> Unit
        }
    }

    /** Backoff acotado a 5 intentos: 2, 4, 8, 16, 32 s. */
    internal fun reintentarSse() {
        // After 5 attempts no retry is scheduled until activarSse starts over.
        if (!sseActivo || sseIntentos >= 5) return
        sseIntentos++
        val espera = minOf(32_000L, 1_000L shl sseIntentos)
        viewModelScope.launch { CajaResumenViewModelReintentarSse(espera, this@CajaResumenViewModel)() }
    }

    override fun onCleared() {
        sseJob?.cancel()
        super.onCleared()
    }

    internal companion object {
        val log = Logger.getLogger("CajaResumen")

        val FACTOR_PUNTO_FIJO = BigDecimal(10_000)

        /** Tamaño de página de los listados del turno. */
        const val PAGE_SIZE = 50

        /** Tope de paginación para el conteo de ventas. */
        const val MAX_PAGINAS_VENTAS = 20
    }
}
