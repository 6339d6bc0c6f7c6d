/*
 * Drives a paginated quotation list screen: filters by state, client, date range and order, lets
 * the user pick a page size that is saved, can pin the list to one client, and can export the
 * filtered list as a file. Each user action updates `_uiState` and then calls `cargar`. `cargar`
 * tags every request with a generation number, so only the latest response is applied. Live stream
 * events are debounced into a reload of the current page, and the affected id is then emitted on
 * `cambioEnVivo`. Exported bytes go out on `archivoExportado`, and `isExportando` stays set until
 * the UI reports back through `archivoGuardado`.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.general_stream.domain.GeneralEnVivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CambiarClienteDialogState
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDateTime

/**
 * A null client repository, preferences store or live stream turns off client search, page-size
 * saving or live updates. `ahora` defaults to the current time in the company's time zone, with a
 * fixed zone as the fallback.
 */
class CotizacionesViewModel(
    private val repository: CotizacionRepository,
    private val sessionManager: SessionManager,
    private val clienteRepository: ClienteRepository? = null,
    private val preferencias: PreferenciasListado? = null,
    private val generalEnVivo: GeneralEnVivo? = null,
    private val ahora: () -> LocalDateTime = {
        val zona = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
        ahoraEmpresa(zona)
    },
) : BaseViewModel() {
    // The client filter is offered only when a client repository exists. The page size comes from
    // the saved preference, or from the list's default when no preference is stored.
    private val _uiState = MutableStateFlow(
        CotizacionesUiState(
            hoy = ahora().date,
            filtroClienteDisponible = clienteRepository != null,
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.COTIZACIONES)
                ?: ListadoPaginado.COTIZACIONES.porDefecto,
        )
    )
    val uiState: StateFlow<CotizacionesUiState> = _uiState.asStateFlow()
    // The channel is buffered, so `send` suspends only when the buffer is full. `receiveAsFlow`
    // hands each file to a single collector.
    private val exportaciones = Channel<ArchivoCotizaciones>(Channel.BUFFERED)
    val archivoExportado: Flow<ArchivoCotizaciones> = exportaciones.receiveAsFlow()
    // The first `cargarSiEsNecesario` call loads page 0, and any later call only refreshes.
    private var cargaInicialEjecutada = false
    // Carries the id of the quotation that changed, or null when the change came from a reconnect
    // or covered more than one id.
    private val cambiosEnVivo = Channel<Long?>(Channel.BUFFERED)
    val cambioEnVivo: Flow<Long?> = cambiosEnVivo.receiveAsFlow()
    private var sseActivo = false
    private var sseJob: Job? = null
    // Counts reconnect attempts since the last successful connection and stops retrying at 5.
    private var sseIntentos = 0
    private var refrescoSseJob: Job? = null
    // Tells the first `Conectado` event apart from a reconnect. It is cleared on deactivation, so
    // the next session's first connection does not trigger a reload.
    private var yaConectado = false
    // Incremented by each `cargar` and `fijarCliente`. Callbacks compare it with the value they
    // captured and drop themselves when a newer load has started.
    private var listaGeneracion = 0
    // Client catalog for the filter's autocomplete, loaded once and then searched in memory.
    private var posLista: List<ClienteAutoCompletarResponse> = emptyList()
    // Together with `hayIdPendiente`, this merges the events that arrive within one debounce
    // window into a single id, or null.
    private var idPendiente: Long? = null
    private var hayIdPendiente = false

    // Stops the stream and any pending debounced reload before the scope is torn down.
    override fun onCleared() {
        sseJob?.cancel()
        refrescoSseJob?.cancel()
        super.onCleared()
    }

    fun activarSse() {
        sseActivo = true
        // Opens a new connection only when none is running, so repeated activation does not open
        // duplicate streams.
        if (sseJob?.isActive != true) {
            sseIntentos = 0
            conectarSse()
        }
    }

    fun desactivarSse() {
        sseActivo = false
        sseJob?.cancel()
        sseJob = null
        refrescoSseJob?.cancel()
        // Reset so the first `Conectado` after reactivating marks the list as live without an
        // extra reload.
        yaConectado = false
        _uiState.update { it.copy(enVivo = false) }
    }

    private fun conectarSse() {
        // Without a stream or view permission, no connection is made and `enVivo` stays false.
        val stream = generalEnVivo ?: return
        if (!puedeVer) return
        // Cancels any previous collector so only one stream is listened to.
        sseJob?.cancel()
        sseJob = viewModelScope.launch {
            stream.escuchar("cotizacion").collect { evento ->
                when (evento) {
                    is SseCanal.Conectado -> {
                        val primera = !yaConectado
                        yaConectado = true
                        sseIntentos = 0
                        _uiState.update { it.copy(enVivo = true) }
                        // After a reconnect, events may have been missed, so the current page is
                        // reloaded with no specific id.
                        if (!primera) programarRefrescoSse(null)
                    }
                    is SseCanal.FinCliente, is SseCanal.Error -> {
                        _uiState.update { it.copy(enVivo = false) }
                        reintentarSse()
                    }
                    is SseCanal.Entidad -> programarRefrescoSse(evento.id)
                }
            }
        }
    }

    private fun reintentarSse() {
        // Retries only while active, and at most 5 times per failure run.
        if (!sseActivo || sseIntentos >= 5) return
        // The counter is incremented before shifting, so the waits are 2000, 4000, 8000, 16000 and
        // 32000 ms. The cap equals the fifth wait.
        sseIntentos++
        val espera = minOf(1_000L shl sseIntentos, 32_000L)
        viewModelScope.launch {
            delay(espera)
            // Checked again after the wait because the stream may have been deactivated in the
            // meantime.
            if (sseActivo) conectarSse()
        }
    }

    private fun programarRefrescoSse(id: Long?) {
        // Events with the same id keep that id, while different ids collapse to null. For example,
        // 7 then 7 gives 7; 7 then 9 gives null, and it stays null until the window closes.
        idPendiente = if (hayIdPendiente && idPendiente != id) null else id
        hayIdPendiente = true
        // Each new event restarts the 400 ms window, so a burst of events causes one reload.
        refrescoSseJob?.cancel()
        refrescoSseJob = viewModelScope.launch {
            delay(400)
            val avisado = idPendiente
            hayIdPendiente = false
            val s = _uiState.value
            // Skipped when inactive, before the first successful load, or without permission.
            if (!sseActivo || !s.cargado || s.permisoDenegado) return@launch
            // Reloads the page currently shown, then notifies, so listeners see the refreshed
            // data.
            cargar(s.page.number)
            cambiosEnVivo.send(avisado)
        }
    }

    private val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.VENTAS_VER)
    val puedeExportar: Boolean get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) { refresh(); return }
        cargaInicialEjecutada = true
        if (!puedeVer) { _uiState.update { it.copy(permisoDenegado = true) }; return }
        cargar(0)
    }

    /**
     * Fija la lista a un cliente: reinicia el estado (conservando tamaño de página y
     * estado en vivo) y recarga. No-op si ya estaba fijado al mismo cliente.
     */
    fun fijarCliente(id: Long) {
        if (_uiState.value.clienteFijoId == id) return
        // Marks the initial load as done, so a later `cargarSiEsNecesario` only refreshes the
        // pinned list.
        cargaInicialEjecutada = true
        // Invalida las respuestas de cargas de lista que sigan en curso.
        listaGeneracion++
        if (!puedeVer) { _uiState.update { it.copy(permisoDenegado = true) }; return }
        _uiState.update {
            // Builds a fresh state, dropping every filter. It hides the client filter because the
            // client is fixed.
            CotizacionesUiState(
                hoy = ahora().date, pageSize = it.pageSize, enVivo = it.enVivo,
                clienteFijoId = id, filtroClienteDisponible = false,
            )
        }
        cargar(0)
    }

    // ── Lista (filtro de estado + paginación) ─────────────────────────────────

    fun cambiarEstado(estado: EstadoCotizacion?) {
        // Selecting the state that is already active causes no reload.
        if (_uiState.value.filtroEstado == estado) return
        _uiState.update { it.copy(filtroEstado = estado) }
        cargar(0)
    }

    /** Cambia la cantidad de filas por página; persiste la preferencia y recarga. */
    fun cambiarPageSize(nuevo: Int) {
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // Saving runs in the background, and the reload does not wait for it.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.COTIZACIONES, nuevo) }
        cargar(0)
    }

    fun cargarPagina(page: Int) {
        // Negative pages are ignored, and the upper bound is left to the backend.
        if (page < 0) return
        cargar(page)
    }

    fun refresh() {
        // A refresh is skipped while a load is running. `hoy` is updated so that date-relative
        // display follows a change of day.
        if (puedeVer && !_uiState.value.isLoading) {
            _uiState.update { it.copy(hoy = ahora().date) }
            cargar(_uiState.value.page.number)
        }
    }

    fun updateBusqueda(texto: String) { _uiState.update { it.copy(busqueda = texto) } }

    fun limpiarBusqueda() { _uiState.update { it.copy(busqueda = "") } }

    // ── Filtro ────────────────────────────────────────────────────────────────

    fun abrirFiltro() {
        val s = _uiState.value
        // The draft starts as a copy of the applied filters, so closing without applying discards
        // the edits.
        _uiState.update {
            it.copy(
                mostrarFiltro = true,
                filtroDraft = CotizacionFiltroDraft(
                    clienteId = s.filtroClienteId,
                    clienteNombre = s.filtroClienteNombre,
                    desde = s.filtroDesde,
                    hasta = s.filtroHasta,
                    orden = s.orden,
                    ascendente = s.ascendente,
                ),
                clienteBuscador = CambiarClienteDialogState(),
                errorClientes = null,
            )
        }
        cargarClientes()
    }

    fun cerrarFiltro() { _uiState.update { it.copy(mostrarFiltro = false) } }
    fun updateFiltroDraft(draft: CotizacionFiltroDraft) { _uiState.update { it.copy(filtroDraft = draft) } }

    fun aplicarFiltro() {
        // Copies the draft into the applied filters and goes back to page 0, since the old page
        // number may not exist under the new criteria.
        val d = _uiState.value.filtroDraft
        _uiState.update {
            it.copy(
                mostrarFiltro = false,
                filtroClienteId = d.clienteId,
                filtroClienteNombre = d.clienteNombre,
                filtroDesde = d.desde,
                filtroHasta = d.hasta,
                orden = d.orden,
                ascendente = d.ascendente,
            )
        }
        cargar(0)
    }

    fun limpiarFiltros() {
        // Resets the filters, order and draft to their empty values. The state filter and the
        // pinned client are kept.
        _uiState.update {
            it.copy(
                mostrarFiltro = false,
                filtroClienteId = null,
                filtroClienteNombre = null,
                filtroDesde = null,
                filtroHasta = null,
                orden = null,
                ascendente = true,
                filtroDraft = CotizacionFiltroDraft(),
            )
        }
        cargar(0)
    }

    /** Quita un criterio de filtro activo y recarga. */
    fun quitarFiltro(campo: CotizacionFiltroCampo) {
        // Clears only the fields of the chosen criterion: both client fields, or both dates.
        _uiState.update {
            when (campo) {
                CotizacionFiltroCampo.CLIENTE -> it.copy(filtroClienteId = null, filtroClienteNombre = null)
                CotizacionFiltroCampo.FECHA -> it.copy(filtroDesde = null, filtroHasta = null)
            }
        }
        cargar(0)
    }

    // Catálogo de clientes para el autocompletado del filtro.
    private fun cargarClientes() {
        val repo = clienteRepository ?: return
        // Skipped when the catalog is cached or a client is pinned. After an error the catalog
        // stays empty, so the next time the filter opens the load is retried.
        if (posLista.isNotEmpty() || _uiState.value.clienteFijoId != null) return
        _uiState.update {
            it.copy(clienteBuscador = it.clienteBuscador.copy(cargandoBusqueda = true))
        }
        viewModelScope.launch {
            try {
                posLista = repo.cargarPosLista()
                _uiState.update { it.copy(clienteBuscador = it.clienteBuscador.copy(cargandoBusqueda = false)) }
            } catch (e: BackendException) {
                _uiState.update {
                    it.copy(
                        clienteBuscador = it.clienteBuscador.copy(cargandoBusqueda = false),
                        errorClientes = e.mensaje,
                    )
                }
            }
        }
    }

    fun buscarClienteFiltro(texto: String) {
        val termino = texto.trim().lowercase()
        // Every whitespace-separated token must match at least one field. For example, "ana 555"
        // matches a client whose name contains "ana" and whose phone contains "555". Blank input
        // gives no suggestions.
        val tokens = termino.split(Regex("\\s+")).filter { it.isNotBlank() }
        val sugerencias = if (tokens.isEmpty()) {
            emptyList()
        } else {
            posLista.filter { cliente ->
                tokens.all { token ->
                    cliente.nombreCompleto.lowercase().contains(token) ||
                        cliente.nombreNegocio?.lowercase()?.contains(token) == true ||
                        cliente.nit?.lowercase()?.contains(token) == true ||
                        cliente.telefono?.contains(token) == true ||
                        cliente.nombreSegmentoUbicacion?.lowercase()?.contains(token) == true
                }
            }
                .take(30)
                .map { ClienteSugerenciaUiModel(it.id, it.nombreCompleto, it.nombreNegocio, it.nit, it.telefono) }
        }
        _uiState.update {
            it.copy(
                clienteBuscador = it.clienteBuscador.copy(
                    busqueda = texto, sugerencias = sugerencias, error = null,
                )
            )
        }
    }

    // A null client clears the client from the draft. The search box is emptied in either case.
    fun elegirClienteFiltro(cliente: ClienteSugerenciaUiModel?) {
        _uiState.update {
            it.copy(
                filtroDraft = it.filtroDraft.copy(clienteId = cliente?.id, clienteNombre = cliente?.nombreCompleto),
                clienteBuscador = it.clienteBuscador.copy(
                    busqueda = "", sugerencias = emptyList(), error = null,
                ),
            )
        }
    }

    // ── Detalle ───────────────────────────────────────────────────────────────

    fun marcarAbierta(id: Long) { _uiState.update { it.copy(cotizacionAbiertaId = id) } }
    fun cerrarDetalle() { _uiState.update { it.copy(cotizacionAbiertaId = null) } }

    // ── Exportación (ADMIN/GERENTE) ───────────────────────────────────────────

    fun exportar(formato: ExportFormato) {
        val s = _uiState.value
        // Ignored while an export is in progress or for users without the ADMIN or GERENTE role.
        if (s.isExportando || !puedeExportar) return
        // Indica si el archivo llegó a entregarse por el canal de exportaciones.
        var entregado = false
        _uiState.update { it.copy(isExportando = true, exportAviso = null) }
        ejecutarOperacion(
            mostrarLoading = false,
            operacion = "exportarCotizaciones",
            onSuccess = { bytes ->
                val t = ahora()
                val sello = "${t.year}${t.month.ordinal + 1 pad 2}${t.day pad 2}_${t.hour pad 2}${t.minute pad 2}${t.second pad 2}"
                val ext = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(ArchivoCotizaciones(bytes, "export_cotizaciones_$sello.$ext", formato))
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update { it.copy(exportAviso = AvisoArchivo.Error("Error al exportar: ${e.mensaje}")) }
            },
            onFinally = {
                if (!entregado) _uiState.update { it.copy(isExportando = false) }
            },
        ) {
            repository.exportar(
                formato = formato.name,
                estado = s.filtroEstado?.value,
                clienteId = s.clienteFijoId ?: s.filtroClienteId,
                desde = s.filtroDesde,
                hasta = s.filtroHasta,
            )
        }
    }

    fun archivoGuardado(nombre: String?, error: String? = null) {
        // An error takes precedence over a file name. With both null, the notice is cleared.
        val aviso = error?.let { AvisoArchivo.Error(it) } ?: nombre?.let { AvisoArchivo.Listo(it) }
        _uiState.update { it.copy(isExportando = false, exportAviso = aviso) }
    }

    fun cerrarAvisoExportacion() { _uiState.update { it.copy(exportAviso = null) } }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun cargar(page: Int) {
        // Claims a new generation, so callbacks of any earlier load that is still running become
        // no-ops.
        listaGeneracion++
        val registroCarga = listaGeneracion
        val s = _uiState.value
        // The query is captured before the request, so the page stored with it describes exactly
        // what was asked for.
        val consulta = s.consulta()
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            mostrarLoading = false,
            operacion = "listarCotizaciones",
            onSuccess = { resultado ->
                if (listaGeneracion == registroCarga) {
                    _uiState.update {
                        it.copy(
                            page = resultado,
                            cargado = true,
                            isLoading = false,
                            listaConsulta = consulta,
                            error = null,
                        )
                    }
                }
            },
            onError = { e ->
                if (listaGeneracion == registroCarga) manejarErrorLista(e, consulta)
            },
            onFinally = {
                if (listaGeneracion == registroCarga) _uiState.update { it.copy(isLoading = false) }
            },
        ) {
            repository.listarPaginado(
                estado = consulta.estado,
                clienteId = consulta.clienteId,
                page = page, size = consulta.size,
                desde = consulta.desde, hasta = consulta.hasta,
                orden = consulta.orden, direccion = consulta.direccion,
            )
        }
    }

    // Si el error corresponde a otros criterios que los de la lista mostrada, la vacía.
    private fun manejarErrorLista(e: BackendException, consulta: CotizacionConsulta) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        // A blank backend message is replaced by a generic one.
        val mensaje = e.mensaje.ifBlank { "Error al cargar cotizaciones" }
        _uiState.update {
            // If the failed query matches the visible list, that list is kept and an error is
            // shown. Otherwise the list is emptied so it no longer appears to match the new
            // criteria.
            if (it.listaConsulta == consulta) {
                it.copy(error = mensaje)
            } else {
                it.copy(
                    page = PageResponse(),
                    listaConsulta = null,
                    cargado = false,
                    error = mensaje,
                )
            }
        }
    }

    // Left-pads with zeros to `n` digits; for example, `7 pad 2` gives "07". Longer numbers are
    // left unchanged.
    private infix fun Int.pad(n: Int) = toString().padStart(n, '0')
}
