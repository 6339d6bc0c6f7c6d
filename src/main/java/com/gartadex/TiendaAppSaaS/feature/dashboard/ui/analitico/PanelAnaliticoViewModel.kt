/*
 * Drives a financial analytics panel by holding one immutable UI state in a StateFlow and filling
 * it from the report repositories through BaseViewModel's ejecutarOperacion. Loads come in
 * independent families: summary, series and activity; comparison series; detail page; and balance
 * position. Each family has its own generation counter, so a response is applied only if no newer
 * request of that family started meanwhile. Every load first passes the permission check. PDF
 * exports are handed to the UI as one-shot events through a buffered channel. cargarSiEsNecesario
 * starts the first load, and range changes reload through cargar.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PanelAnaliticoRepository
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PeriodoFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PreferenciasPanelFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ReporteFinancieroRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDate

/**
 * The default hoy reads the company's time zone from the session on each call and falls back to a
 * fixed zone when no user info is present, so "today" follows the company's calendar, not the
 * device's.
 */
class PanelAnaliticoViewModel(
    private val reportes: ReporteFinancieroRepository,
    private val detalles: PanelAnaliticoRepository,
    private val session: SessionManager,
    private val hoy: () -> LocalDate = {
        val zona = session.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
        ahoraEmpresa(zona).date
    },
    private val preferencias: PreferenciasPanelFinanciero? = null
) : BaseViewModel() {
    // hoy is evaluated once here, and refresh and cambiarRango update it later. Profit visibility
    // defaults to shown when no preferences object is injected.
    private val _uiState = MutableStateFlow(
        PanelAnaliticoUiState(hoy = hoy(), utilidadVisible = preferencias?.utilidadVisible() ?: true)
    )
    val uiState: StateFlow<PanelAnaliticoUiState> = _uiState.asStateFlow()
    // Buffered so that send in the PDF success callback does not wait for a collector unless the
    // buffer is full. receiveAsFlow delivers each PDF to only one collector, so it is consumed
    // once.
    private val exportaciones = Channel<PdfFinanciero>(Channel.BUFFERED)
    val pdfGenerado: Flow<PdfFinanciero> = exportaciones.receiveAsFlow()

    // Makes cargarSiEsNecesario idempotent, so recreating the screen does not reload everything.
    private var iniciado = false

    // Contadores por tipo de carga: una respuesta solo se aplica si su contador sigue vigente
    private var generacion = 0
    private var comparacionGeneracion = 0
    private var detalleGeneracion = 0
    private var overlayGeneracion = 0
    private var posicionGeneracion = 0

    fun cargarSiEsNecesario() {
        if (iniciado) return
        iniciado = true
        cargar()
        cargarPosicion()
    }

    // The anchor is clamped to today, so no future period is requested. An unchanged period
    // returns early without closing the overlay or reloading. While comparing, the comparison is
    // reset to the period before the new one, and cargar then requests it.
    fun cambiarRango(rango: RangoFecha, ancla: LocalDate = _uiState.value.periodo.ancla) {
        val periodo = PeriodoFinanciero(rango, minOf(ancla, hoy()))
        if (periodo == _uiState.value.periodo) return
        cerrarOverlay()
        _uiState.update {
            it.copy(
                hoy = hoy(),
                periodo = periodo,
                comparacion = if (it.comparando) periodo.anterior() else null
            )
        }
        cargar()
    }

    // A forward move is accepted only if the new period starts on or before today. For example,
    // shifting the current month by +1 yields a start after today and is ignored, while -1 always
    // passes.
    fun desplazarPeriodo(cantidad: Int) {
        val movido = _uiState.value.periodo.desplazar(cantidad)
        if (movido.inicio <= hoy()) cambiarRango(movido.rango, minOf(movido.ancla, hoy()))
    }

    // Ignored while the summary, series or detail is still loading, so repeated taps do not stack
    // requests. The detail reload keeps the current page instead of going back to page 0.
    fun refresh() {
        val current = _uiState.value
        if (current.isLoading || current.isLoadingSerie || current.isLoadingDetalle) return
        _uiState.update { it.copy(hoy = hoy()) }
        cargar(current.paginaActual)
        cargarPosicion()
    }

    // Side effect: a denial sets permisoDenegado, which cargar clears again on a later permitted
    // load.
    private fun puedeVer(): Boolean {
        val permitido = session.hasPermission(AppPermission.REPORTES_FINANCIEROS_VER)
        if (!permitido) _uiState.update { it.copy(permisoDenegado = true) }
        return permitido
    }

    // Incrementing generacion invalidates the summary, series, state and activity callbacks of any
    // earlier load. periodo and hoy are captured before the async call so the request and the
    // staleness check use the same values.
    private fun cargar(page: Int = 0) {
        if (!puedeVer()) return
        val requestId = ++generacion
        val periodo = _uiState.value.periodo
        val hoyActual = hoy()
        _uiState.update { it.copy(isLoading = true, error = null, permisoDenegado = false) }
        ejecutarOperacion(
            mostrarCarga = false,
            onSuccess = { resumen ->
                if (generacion == requestId && _uiState.value.periodo == periodo) {
                    _uiState.update { it.copy(resumen = resumen, cargado = true) }
                }
            },
            onError = { error -> if (generacion == requestId) errorPanel(error) },
            onFinally = { if (generacion == requestId) _uiState.update { it.copy(isLoading = false) } }
        ) { reportes.resumen(periodo.inicio.toString(), periodo.hasta(hoyActual).toString()) }
        // Series and activity share this requestId, so one newer cargar discards all of them
        // together.
        cargarSerie(requestId, periodo)
        cargarActividad(requestId)
        // The detail page and the comparison use their own counters, so their requests are started
        // from here but invalidated separately.
        cargarPagina(page)
        // Re-requests the comparison for its stored anchor, or for the previous period if none is
        // stored, so it follows the reloaded main period.
        if (_uiState.value.comparando) (_uiState.value.comparacion ?: periodo.anterior()).let { elegirComparacion(it.ancla) }
    }

    private fun cargarSerie(requestId: Int, periodo: PeriodoFinanciero) {
        // estadoDia is cleared on every load because it is fetched again only for the HOY range.
        _uiState.update { it.copy(isLoadingSerie = true, serieError = null, estadoDia = null) }
        ejecutarOperacion(
            mostrarCarga = false,
            onSuccess = { puntos ->
                if (generacion == requestId && _uiState.value.periodo == periodo) {
                    _uiState.update { it.copy(serie = puntos) }
                }
            },
            onError = { error ->
                if (generacion == requestId && _uiState.value.periodo == periodo) {
                    errorDeLectura(error)
                    _uiState.update { it.copy(serieError = error.mensaje) }
                }
            },
            onFinally = { if (generacion == requestId) _uiState.update { it.copy(isLoadingSerie = false) } }
        ) { reportes.serie(periodo.inicio.toString(), periodo.fin.toString(), periodo.granularidad) }
        // El estado del cierre diario solo aplica al rango de hoy
        if (periodo.rango == RangoFecha.HOY) {
            // There is no onFinally, so this request sets no loading flag.
            ejecutarOperacion(
                mostrarCarga = false,
                onSuccess = { estado -> if (generacion == requestId) _uiState.update { it.copy(estadoDia = estado) } },
                onError = { error -> if (generacion == requestId) errorDeLectura(error) }
            ) { reportes.estadoDia(periodo.ancla.toString()) }
        }
    }

    // The request takes no period parameter, so only the generation decides whether its result
    // still applies.
    private fun cargarActividad(requestId: Int) {
        ejecutarOperacion(
            mostrarCarga = false,
            onSuccess = { actividad -> if (generacion == requestId) _uiState.update { it.copy(actividad = actividad) } },
            onError = { error -> if (generacion == requestId) errorDeLectura(error) }
        ) { reportes.actividadHoy() }
    }

    fun toggleComparar() {
        if (_uiState.value.comparando) {
            // Bumping the counter makes any comparison response still in flight be dropped when it
            // arrives.
            ++comparacionGeneracion
            _uiState.update {
                it.copy(
                    comparando = false,
                    comparacion = null,
                    ventasPrevias = null,
                    seriePrevia = emptyList(),
                    comparacionError = null,
                    isLoadingComparacion = false
                )
            }
        } else elegirComparacion(_uiState.value.periodo.anterior().ancla)
    }

    fun elegirComparacion(ancla: LocalDate) {
        if (!puedeVer()) return
        val requestId = ++comparacionGeneracion
        // The comparison always uses the main period's range type with the chosen anchor. For
        // example, a monthly panel compares against the month that contains ancla, capped at
        // today.
        val periodo = PeriodoFinanciero(_uiState.value.periodo.rango, minOf(ancla, hoy()))
        _uiState.update {
            it.copy(
                comparando = true,
                comparacion = periodo,
                ventasPrevias = null,
                seriePrevia = emptyList(),
                comparacionError = null,
                isLoadingComparacion = true
            )
        }
        ejecutarOperacion(
            mostrarCarga = false,
            onSuccess = { puntos ->
                if (comparacionGeneracion == requestId) _uiState.update { it.copy(seriePrevia = puntos) }
            },
            onError = { error ->
                if (comparacionGeneracion == requestId) {
                    errorDeLectura(error)
                    _uiState.update { it.copy(comparacionError = error.mensaje) }
                }
            },
            onFinally = {
                if (comparacionGeneracion == requestId) _uiState.update { it.copy(isLoadingComparacion = false) }
            }
        ) { reportes.serie(periodo.inicio.toString(), periodo.fin.toString(), periodo.granularidad) }
    }

    // Switching to GRAFICA only changes the view. For a detail tab, the reload is skipped when
    // that tab is already the detail tab and is either loading or holds data for the current
    // period, with no error. Otherwise the detail tab is set and page 0 is loaded.
    fun cambiarTab(tab: HeroTab) {
        if (tab == _uiState.value.tab) return
        val actual = _uiState.value
        _uiState.update { it.copy(tab = tab) }
        if (tab == HeroTab.GRAFICA || (tab == actual.detalleTab && (actual.isLoadingDetalle || actual.detallePeriodo == actual.periodo) && actual.detalleError == null)) return
        _uiState.update { it.copy(detalleTab = tab) }
        cargarPagina(0)
    }

    // Negative pages are ignored. The state is read before the reset below, so the snapshot
    // supplies detalleTab.
    fun cargarPagina(page: Int) {
        val state = _uiState.value
        if (page < 0 || !puedeVer()) return
        val requestId = ++detalleGeneracion
        val periodo = state.periodo
        val desde = periodo.inicio.toString()
        val hasta = periodo.hasta(hoy()).toString()
        // Both pages are emptied first so the previous tab's or period's rows are never shown
        // under the new request.
        _uiState.update {
            it.copy(
                gastos = PageResponse(),
                ventas = PageResponse(),
                paginaActual = page,
                isLoadingDetalle = true,
                detalleError = null
            )
        }
        ejecutarOperacion(
            mostrarCarga = false,
            onError = { error ->
                if (detalleGeneracion == requestId) {
                    errorDeLectura(error)
                    _uiState.update { it.copy(detalleError = error.mensaje) }
                }
            },
            onFinally = { if (detalleGeneracion == requestId) _uiState.update { it.copy(isLoadingDetalle = false) } }
        ) {
            // Results are written inside the block, each guarded by the counter. detallePeriodo
            // records which period the rows belong to, and cambiarTab relies on it. A GRAFICA
            // detail tab makes no request, and onFinally then just clears the loading flag.
            when (state.detalleTab) {
                HeroTab.GASTOS -> {
                    val compras = reportes.gastos(desde, hasta, page)
                    if (detalleGeneracion == requestId) _uiState.update { it.copy(gastos = compras, detallePeriodo = periodo) }
                }
                HeroTab.VENTAS -> {
                    val ventas = reportes.ventasConGanancia(desde, hasta, page)
                    if (detalleGeneracion == requestId) _uiState.update { it.copy(ventas = ventas, detallePeriodo = periodo) }
                }
                else -> Unit
            }
        }
    }

    // The request has no date parameter, so a range change does not reload it. Only the initial
    // load and refresh do. The old position is cleared first.
    fun cargarPosicion() {
        if (!puedeVer()) return
        val requestId = ++posicionGeneracion
        _uiState.update { it.copy(posicion = null, isLoadingPosicion = true) }
        ejecutarOperacion(
            mostrarCarga = false,
            onSuccess = { posicion ->
                if (posicionGeneracion == requestId) _uiState.update { it.copy(posicion = posicion) }
            },
            onError = { error -> if (posicionGeneracion == requestId) errorDeLectura(error) },
            onFinally = { if (posicionGeneracion == requestId) _uiState.update { it.copy(isLoadingPosicion = false) } }
        ) { reportes.posicion() }
    }

    fun abrirVenta(id: Long) {
        // Each overlay change bumps the overlay counter, which acts as a token for the open
        // overlay.
        ++overlayGeneracion
        _uiState.update { it.copy(overlay = OverlayDetalle.VENTA, overlayId = id) }
    }

    fun abrirGasto(id: Long) {
        ++overlayGeneracion
        _uiState.update { it.copy(overlay = OverlayDetalle.GASTO, overlayId = id) }
    }

    fun cerrarOverlay() {
        ++overlayGeneracion
        _uiState.update { it.copy(overlay = null, overlayId = null) }
    }

    // The UI flips at once and the new value is saved in the background only when a preferences
    // object exists.
    fun toggleUtilidadVisible() {
        val visible = !_uiState.value.utilidadVisible
        _uiState.update { it.copy(utilidadVisible = visible) }
        preferencias?.let { p ->
            ejecutarOperacion(mostrarCarga = false) { p.guardarUtilidadVisible(visible) }
        }
    }

    fun toggleMontos() = _uiState.update { it.copy(mostrarMontos = !it.mostrarMontos) }

    // Opening resets the dialog state to the panel's current period.
    fun abrirDialogEstadoResultados() = _uiState.update { it.copy(pdf = EstadoResultadosPdfState(true, it.periodo)) }

    // While a PDF is being generated, closing the dialog and changing its options are blocked.
    fun cerrarDialogEstadoResultados() {
        if (!_uiState.value.pdf.generando) _uiState.update { it.copy(pdf = it.pdf.copy(visible = false)) }
    }

    fun pdfCambiarRango(rango: RangoFecha, ancla: LocalDate) {
        if (!_uiState.value.pdf.generando) _uiState.update { it.copy(pdf = it.pdf.copy(periodo = PeriodoFinanciero(rango, minOf(ancla, hoy())))) }
    }

    fun pdfToggleComparar() {
        if (!_uiState.value.pdf.generando) _uiState.update { it.copy(pdf = it.pdf.copy(comparar = !it.pdf.comparar)) }
    }

    // entregado becomes true only after the PDF has been sent, so onFinally hides the dialog only
    // on success. On error the dialog stays open with the message, and a plan limit also shows the
    // error dialog. Comparison dates are sent only when comparar is set. A null result is raised
    // as a BackendException so it takes the error path.
    fun generarEstadoResultados() {
        val state = _uiState.value.pdf
        if (state.generando || !puedeVer()) return
        var entregado = false
        _uiState.update { it.copy(pdf = it.pdf.copy(generando = true, error = null)) }
        ejecutarOperacion(
            mostrarCarga = false,
            onSuccess = { bytes ->
                exportaciones.send(PdfFinanciero(bytes, "estado_resultados_${state.periodo.inicio}_${state.periodo.hasta(hoy())}.pdf"))
                entregado = true
            },
            onError = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(error)
                _uiState.update { it.copy(pdf = it.pdf.copy(generando = false, error = error.mensaje)) }
            },
            onFinally = { if (entregado) _uiState.update { it.copy(pdf = it.pdf.copy(generando = false, visible = false)) } }
        ) {
            detalles.exportarEstadoResultados(
                desde = state.periodo.inicio.toString(),
                hasta = state.periodo.hasta(hoy()).toString(),
                compararDesde = state.periodo.anterior().inicio.toString().takeIf { state.comparar },
                compararHasta = state.periodo.anterior().fin.toString().takeIf { state.comparar }
            ) ?: throw BackendException("El reporte no devolvió contenido", -1)
        }
    }

    // A successful save hides the dialog. A failed save keeps it open with the given error.
    fun pdfGuardado(guardado: Boolean, error: String? = null) = _uiState.update { it.copy(pdf = it.pdf.copy(visible = !guardado, generando = false, error = error)) }

    // The message goes into the top-level error, unlike other loads, which use their own error
    // fields.
    private fun errorPanel(error: BackendException) {
        errorDeLectura(error)
        _uiState.update { it.copy(error = error.mensaje) }
    }

    // A plan-limit code opens the error dialog, and HTTP 403 marks permission as denied. Any other
    // error adds nothing here, and callers store its message themselves.
    private fun errorDeLectura(error: BackendException) {
        when {
            error.codigo == "PLAN_LIMIT_EXCEEDED" -> mostrarDialogError(error)
            error.statusCode == 403 -> _uiState.update { it.copy(permisoDenegado = true) }
        }
    }
}
