/*
 * Drives a customer-reports dashboard made of four sections that load independently: the portfolio
 * summary, the debtor list, the segmentation and the top customers. Each section is fetched
 * through ejecutarOperacion, and each has its own generation counter so that only its latest
 * request writes to the shared state. The portfolio and debtor sections load only with the credit
 * permission. The segmentation and top sections use the dates derived from the selected range and
 * hoy(). Public methods handle the first load, range changes, refresh, paging and retries, and
 * they all funnel into the private loaders and the two error handlers.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.CarteraResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.ReporteClienteRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDate

/**
 * ViewModel del Hub de Reportes de Clientes.
 *
 * - Cartera y deudores son globales; segmentación y top dependen del rango de fechas.
 * - La sección de cartera se oculta sin el permiso CLIENTES_VER_CREDITO.
 *
 * Generación anti-stale: cada carga avanza un contador y solo aplica si sigue vigente.
 */
class ReporteClientesViewModel(
    private val repository: ReporteClienteRepository,
    private val sessionManager: SessionManager,
    private val hoy: () -> LocalDate = {
        hoyEmpresa(sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala")
    },
    private val aritmetica: AritmeticaDecimal? = null
) : BaseViewModel() {

    // Single source of UI state; every change goes through update with a copy, so concurrent
    // callbacks each apply to the latest snapshot.
    private val _uiState = MutableStateFlow(ReporteClientesUiState())
    val uiState: StateFlow<ReporteClientesUiState> = _uiState.asStateFlow()

    // Set by cargarSiEsNecesario so that it loads the dashboard only once per instance; refresh
    // ignores this flag.
    private var cargaInicialEjecutada = false
    // Each loader pre-increments its counter and keeps the value; its callbacks write only if the
    // counter has not moved. Example: request A gets 1 and request B gets 2, so A's late result
    // sees 1 != 2 and is dropped.
    private var carteraGeneracion = 0
    private var deudoresGeneracion = 0
    private var segmentacionGeneracion = 0
    private var topGeneracion = 0

    // Checked again on each dashboard load, so a permission change takes effect on the next load.
    private val puedeVer: Boolean
        get() = sessionManager.hasPermission(AppPermission.REPORTES_CLIENTES_VER)

    /** Sin este permiso se ocultan cartera y deudores. */
    private val puedeVerCredito: Boolean
        get() = sessionManager.hasPermission(AppPermission.CLIENTES_VER_CREDITO)

    // Both pages start at 0 on the first load.
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        cargarTablero(paginaDeudores = 0, paginaTop = 0)
    }

    // Selecting the current range is a no-op. Otherwise only the range-dependent sections reload,
    // with the top list reset to page 0; the portfolio and debtors are left as they are.
    fun cambiarRango(rango: RangoFecha) {
        if (_uiState.value.rango == rango) return
        val fechas = rango.fechas(hoy())
        _uiState.update { it.copy(rango = rango, desde = fechas.first, hasta = fechas.second) }
        cargarSegmentacion(fechas.first, fechas.second)
        cargarTop(fechas.first, fechas.second, page = 0)
    }

    // Skipped while the state's cargando flag is set. It reuses the current page numbers, so
    // refreshing keeps the user's position in both lists.
    fun refresh() {
        if (_uiState.value.cargando) return
        cargarTablero(
            paginaDeudores = _uiState.value.deudores.number,
            paginaTop = _uiState.value.topClientes.number
        )
    }

    // Ignored while the portfolio is hidden; a new filter restarts the list at page 0.
    fun cambiarEstadoDeudor(estado: EstadoDeudor) {
        if (!_uiState.value.mostrarCartera) return
        if (_uiState.value.estadoDeudor == estado) return
        _uiState.update { it.copy(estadoDeudor = estado) }
        cargarDeudores(page = 0)
    }

    fun cargarPaginaDeudores(page: Int) {
        // Negative pages are rejected, as are requests while the portfolio is hidden.
        if (!_uiState.value.mostrarCartera || page < 0) return
        cargarDeudores(page)
    }

    fun cargarPaginaTop(page: Int) {
        if (page < 0) return
        // Without dates in state there is nothing to query, so a blank desde stops the request.
        if (_uiState.value.desde.isBlank()) return
        cargarTop(_uiState.value.desde, _uiState.value.hasta, page)
    }

    fun reintentarCartera() {
        if (!_uiState.value.mostrarCartera) return
        cargarCartera()
    }

    fun reintentarDeudores() {
        // Routed through cargarPaginaDeudores so the same visibility and page guards apply.
        cargarPaginaDeudores(_uiState.value.deudores.number)
    }

    fun reintentarSegmentacion() {
        if (_uiState.value.desde.isBlank()) return
        cargarSegmentacion(_uiState.value.desde, _uiState.value.hasta)
    }

    fun reintentarTop() {
        cargarPaginaTop(_uiState.value.topClientes.number)
    }

    // Without the report permission, only sinPermiso is set and nothing is fetched. Dates are
    // recomputed from hoy() on each call, so a refresh on a new day moves the range.
    private fun cargarTablero(paginaDeudores: Int, paginaTop: Int) {
        if (!puedeVer) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        // The credit permission is read once so that mostrarCartera and the choice of loads below
        // agree.
        val verCredito = puedeVerCredito
        val fechas = _uiState.value.rango.fechas(hoy())
        _uiState.update {
            it.copy(
                sinPermiso = false,
                mostrarCartera = verCredito,
                sinPermisoCartera = false,
                desde = fechas.first,
                hasta = fechas.second
            )
        }
        // Without the credit permission, the portfolio and debtors are not requested.
        if (verCredito) {
            cargarCartera()
            cargarDeudores(paginaDeudores)
        }
        cargarSegmentacion(fechas.first, fechas.second)
        cargarTop(fechas.first, fechas.second, paginaTop)
    }

    private fun cargarCartera() {
        val gen = ++carteraGeneracion
        // The previous error is cleared before the request starts, so a retry shows the loading
        // flag and no stale message.
        _uiState.update { it.copy(cargandoCartera = true, errorCartera = null) }
        ejecutarOperacion(
            false,
            onExito = { result ->
                if (gen == carteraGeneracion) _uiState.update {
                    // The average debt is derived from the same result, so it always matches the
                    // summary shown.
                    it.copy(
                        cargandoCartera = false,
                        cartera = result,
                        deudaPromedio = deudaPromedio(result),
                        errorCartera = null
                    )
                }
            },
            onError = { e ->
                if (gen == carteraGeneracion) manejarErrorCartera(e) { s, m ->
                    s.copy(cargandoCartera = false, errorCartera = m)
                }
            },
            onFinalizar = {
                if (gen == carteraGeneracion) _uiState.update { it.copy(cargandoCartera = false) }
            },
            operacion = { repository.carteraResumen() }
        )
    }

    // Fetches 20 debtors per page.
    private fun cargarDeudores(page: Int) {
        val gen = ++deudoresGeneracion
        // The filter is captured before the request, so a later filter change cannot alter this
        // call's query.
        val estado = _uiState.value.estadoDeudor.query
        _uiState.update { it.copy(cargandoDeudores = true, errorDeudores = null) }
        ejecutarOperacion(
            false,
            onExito = { result ->
                if (gen == deudoresGeneracion) _uiState.update {
                    it.copy(cargandoDeudores = false, deudores = result, errorDeudores = null)
                }
            },
            onError = { e ->
                if (gen == deudoresGeneracion) manejarErrorCartera(e) { s, m ->
                    s.copy(cargandoDeudores = false, errorDeudores = m)
                }
            },
            onFinalizar = {
                if (gen == deudoresGeneracion) _uiState.update { it.copy(cargandoDeudores = false) }
            },
            operacion = { repository.deudores(estado, page, 20) }
        )
    }

    private fun cargarSegmentacion(desde: String, hasta: String) {
        val gen = ++segmentacionGeneracion
        _uiState.update { it.copy(cargandoSegmentacion = true, errorSegmentacion = null) }
        ejecutarOperacion(
            false,
            onExito = { result ->
                if (gen == segmentacionGeneracion) _uiState.update {
                    // Only a successful segmentation sets cargado.
                    it.copy(cargandoSegmentacion = false, segmentacion = result, errorSegmentacion = null, cargado = true)
                }
            },
            onError = { e ->
                if (gen == segmentacionGeneracion) manejarError(e) { s, m ->
                    s.copy(cargandoSegmentacion = false, errorSegmentacion = m)
                }
            },
            onFinalizar = {
                if (gen == segmentacionGeneracion) _uiState.update { it.copy(cargandoSegmentacion = false) }
            },
            operacion = { repository.segmentacion(desde, hasta) }
        )
    }

    private fun cargarTop(desde: String, hasta: String, page: Int) {
        val gen = ++topGeneracion
        _uiState.update { it.copy(cargandoTop = true, errorTop = null) }
        ejecutarOperacion(
            false,
            onExito = { result ->
                if (gen == topGeneracion) _uiState.update {
                    it.copy(cargandoTop = false, topClientes = result, errorTop = null)
                }
            },
            onError = { e ->
                if (gen == topGeneracion) manejarError(e) { s, m ->
                    s.copy(cargandoTop = false, errorTop = m)
                }
            },
            onFinalizar = {
                if (gen == topGeneracion) _uiState.update { it.copy(cargandoTop = false) }
            },
            operacion = { repository.topClientes(desde, hasta, page = page, size = 20) }
        )
    }

    /** Errores de cartera: PLAN_LIMIT_EXCEEDED → dialog; 403 → [sinPermisoCartera]; resto → inline. */
    private fun manejarErrorCartera(
        e: BackendException,
        conError: (ReporteClientesUiState, String?) -> ReporteClientesUiState
    ) {
        when {
            // A plan-limit error opens a dialog and stores no inline message; the loading flag is
            // cleared by onFinalizar.
            e.codigo == "PLAN_LIMIT_EXCEEDED" -> mostrarDialogError(e)
            // A 403 marks only the portfolio as forbidden, leaving the rest of the dashboard
            // usable.
            e.statusCode == 403 -> _uiState.update { it.copy(sinPermisoCartera = true) }
            else -> _uiState.update { conError(it, e.mensaje) }
        }
    }

    /**
     * Errores del resto del tablero: PLAN_LIMIT_EXCEEDED → dialog; 403 → [sinPermiso];
     * resto → inline.
     */
    private fun manejarError(
        e: BackendException,
        conError: (ReporteClientesUiState, String?) -> ReporteClientesUiState
    ) {
        when {
            e.codigo == "PLAN_LIMIT_EXCEEDED" -> mostrarDialogError(e)
            // Here a 403 marks the whole dashboard as forbidden.
            e.statusCode == 403 -> _uiState.update { it.copy(sinPermiso = true) }
            else -> _uiState.update { conError(it, e.mensaje) }
        }
    }

    /**
     * Deuda promedio por cliente = totalPorCobrar / clientesConDeuda.
     * null si no hay aritmética decimal disponible. Si no hay clientes con
     * deuda, la deuda promedio es 0.
     */
    private fun deudaPromedio(cartera: CarteraResumen): Decimal? {
        // With no arithmetic supplied, the average is null rather than computed.
        val a = aritmetica ?: return null
        // The guard avoids dividing by zero; a count of 0 or less yields zero.
        return if (cartera.clientesConDeuda > 0L) {
            // The count is turned into a Decimal through its string form. For example, 3 debtors
            // with totalPorCobrar 900 call dividir(900, Decimal("3"), 2).
            a.dividir(cartera.totalPorCobrar, Decimal(cartera.clientesConDeuda.toString()), 2)
        } else {
            Decimal.ZERO
        }
    }
}
