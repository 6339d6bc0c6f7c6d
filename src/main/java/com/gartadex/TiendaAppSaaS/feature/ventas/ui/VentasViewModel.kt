/*
 * Runs the sales list screen from a single VentasUiState held in a MutableStateFlow. Search,
 * filter, client, page-size and paging actions each edit that state and then call cargar, which
 * builds the query from the current state and asks the repository for one page. The generation
 * counters listaGeneracion and escaneoGeneracion let a newer list load or scan win over a late
 * reply from an older one. A scanned or typed ticket code is looked up by id and shown as a single
 * summary row. The optional live stream debounces sale events into reloads and reconnects with
 * backoff, and exports hand their bytes to the UI through a channel.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.codigo.VentaCodigoBarrasCodec
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime

/** Tags de eventos de caja que afectan a las ventas. */
internal val TAGS_VENTA = setOf("VENTA_COMPLETADA", "VENTA_ANULADA", "VENTA_CAMBIOS")

/** Pantalla Ventas: listado paginado con búsqueda libre y filtros por fecha y cliente. */
class VentasViewModel(
    private val repository: VentaRemoteRepository,
    private val sessionManager: SessionManager,
    private val preferencias: PreferenciasListado? = null,
    /** Opcional: catálogo para buscar productos en el filtro por producto. */
    private val productoSync: ProductoSyncRepository? = null,
    /** Opcional: stream de ventas en vivo. */
    private val cajaEnVivo: CajaEnVivo? = null,
    private val ahora: () -> LocalDateTime = {
        val zonaEmpresa = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
        ahoraEmpresa(zonaEmpresa)
    },
) : BaseViewModel() {
    // The initial state already has today's date in the company zone, as returned by ahora(). Its
    // page size comes from the saved preference or, if none, the list default. The product filter
    // is offered only when a catalog repository was injected.
    internal val _uiState = MutableStateFlow(
        VentasUiState(
            hoy = ahora().date,
            filtroProductoDisponible = productoSync != null,
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.VENTAS)
                ?: ListadoPaginado.VENTAS.porDefecto,
        ),
    )

    // This is the read-only view the UI collects. Every change goes through _uiState.update.
    val uiState: StateFlow<VentasUiState> = _uiState.asStateFlow()

    /** Archivos exportados; cada uno se consume una sola vez. */
    private val _archivoExportado = Channel<ArchivoVentas>(Channel.BUFFERED)

    // receiveAsFlow hands each file to a single collector, so a saved file is not delivered again.
    // Because the channel is buffered, the send in exportar only suspends when the buffer is full.
    val archivoExportado: Flow<ArchivoVentas> = _archivoExportado.receiveAsFlow()

    // The permission is read from the session on each access rather than cached.
    private val puedeVer: Boolean
        get() = sessionManager.hasPermission(AppPermission.VENTAS_VER)

    // Export requires the ADMIN or GERENTE role. exportar checks this again, so a hidden button is
    // not the only guard.
    val puedeExportar: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    /** Evita repetir la carga inicial. */
    private var cargaInicialEjecutada = false

    /** Entrada principal: carga las ventas de hoy. Solo una vez. */
    fun cargarSiEsNecesario() {
        // The flag is set before the permission check, so a denied user is marked once and not
        // rechecked on every later call.
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        // The default range uses the date's string form for both ends, so desde equals hasta and
        // only today's sales load. filtroFechaPorDefecto lets the filter panel treat this range as
        // not chosen by the user.
        val hoy = ahora().date
        // Rango por defecto = HOY (desde→hasta).
        _uiState.update {
            it.copy(
                hoy = hoy,
                filtroDesde = hoy.toString(),
                filtroHasta = hoy.toString(),
                filtroFechaPorDefecto = true,
            )
        }
        cargar(pagina = 0)
    }

    /** Fija el cliente y recarga desde cero; no hace nada si ya es el actual. */
    fun fijarCliente(id: Long) {
        // Repeating the same client id keeps the current list, page and filters.
        if (_uiState.value.clienteId == id) return
        // This also counts as the initial load, so a later cargarSiEsNecesario cannot replace the
        // client's list with today's sales.
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        // This builds a new state instead of copying, which drops the search, filters, page, scan
        // and export fields. Only the product-filter flag and page size are carried over, and the
        // today range from cargarSiEsNecesario is not set here.
        _uiState.update { VentasUiState(hoy = ahora().date, clienteId = id, filtroProductoDisponible = it.filtroProductoDisponible, pageSize = it.pageSize) }
        cargar(pagina = 0)
    }

    /** Cambia el tamaño de página: recarga desde la primera y persiste la preferencia. */
    fun cambiarPageSize(nuevo: Int) {
        // An unchanged size causes no reload and no preference write.
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // The preference is saved in its own coroutine, and the reload does not wait for it.
        // Without preferencias, the size lasts only for this ViewModel.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.VENTAS, nuevo) }
        cargar(pagina = 0)
    }

    // ── BÚSQUEDA (libre, no aplica hasta confirmar) ──────────────────

    fun updateBusqueda(texto: String) = _uiState.update { it.copy(busqueda = texto) }

    fun buscar() {
        // The text is trimmed before comparing, so "  abc " and "abc" count as the same applied
        // search.
        val texto = _uiState.value.busqueda.trim()
        // Un código escaneable escrito a mano se rastrea en vez de buscarse como texto libre.
        if (_uiState.value.clienteId == null &&
            VentaCodigoBarrasCodec.decodificar(texto) != null
        ) {
            // Decoding only happens when no client is fixed. Inside a client view, a code-like
            // text is searched as plain text.
            buscarPorCodigoBarras(texto)
            return
        }
        // If the confirmed text equals the applied search, nothing reloads.
        if (texto == _uiState.value.busquedaAplicada) return
        _uiState.update { it.copy(busquedaAplicada = texto, busqueda = texto) }
        cargar(pagina = 0)
    }

    fun limpiarBusqueda() {
        val s = _uiState.value
        // If both the typed and the applied text are empty, nothing changes.
        if (s.busqueda.isEmpty() && s.busquedaAplicada.isEmpty()) return
        // A reload is needed only when a search was applied. Clearing text that was typed but not
        // confirmed just empties the field.
        val hubieraAplicada = s.busquedaAplicada.isNotEmpty()
        _uiState.update { it.copy(busqueda = "", busquedaAplicada = "") }
        if (hubieraAplicada) cargar(pagina = 0)
    }

    // ── FILTROS AVANZADOS ────────────────────────────────────────────

    fun abrirFiltroAvanzado() {
        // The panel edits a draft copied from the applied filters, so cancelling leaves the active
        // query untouched.
        val s = _uiState.value
        // The suggestion state is reset on each open. Because default dates are copied as null,
        // applying an unchanged panel drops today's range and loads without a date filter.
        _uiState.update {
            it.copy(mostrarFiltroAvanzado = true, filtroDraft = VentaFiltroDraft(
                estado = s.filtroEstado,
                tipo = s.filtroTipo,
                modalidad = s.filtroModalidad,
                estadoPago = s.filtroEstadoPago,
                pendientesCobro = s.filtroPendientesCobro,
                conDevolucion = s.filtroConDevolucion,
                estadoLogistico = s.filtroEstadoLogistico,
                productoId = s.filtroProductoId,
                productoNombre = s.filtroProductoNombre,
                // Las fechas por defecto no se copian al panel.
                desde = if (s.filtroFechaPorDefecto) null else s.filtroDesde,
                hasta = if (s.filtroFechaPorDefecto) null else s.filtroHasta,
                orden = s.orden,
                ascendente = s.ascendente,
            ), productoFiltroQuery = "", productoFiltroSugerencias = emptyList())
        }
    }

    fun cerrarFiltroAvanzado() {
        // Cancelling the pending product search keeps late suggestions from reaching a closed
        // panel.
        productoFiltroJob?.cancel()
        _uiState.update { it.copy(mostrarFiltroAvanzado = false) }
    }

    // This holds the only product suggestion search in flight. Open, close, choose, apply and
    // clear all cancel it.
    private var productoFiltroJob: Job? = null

    /** Busca productos por nombre para elegir el filtro por producto. */
    fun buscarProductoFiltro(query: String) {
        // The previous query is cancelled so that only the latest text's results are written.
        // Typing "co" then "cod" never shows the "co" list last.
        productoFiltroJob?.cancel()
        _uiState.update { it.copy(productoFiltroQuery = query) }
        val productos = productoSync
        // A blank query, or no catalog, clears the suggestions without a search.
        if (query.isBlank() || productos == null) {
            _uiState.update { it.copy(productoFiltroSugerencias = emptyList()) }
            return
        }
        productoFiltroJob = viewModelScope.launch {
            // At most 8 options are kept, each reduced to id, name and internal code.
            val opciones = productos.buscarParaSelector(query, limite = 8).map { sp ->
                ProductoFiltroOpcion(sp.producto.id, sp.producto.nombre, sp.producto.codigoInterno)
            }
            _uiState.update { it.copy(productoFiltroSugerencias = opciones) }
        }
    }

    fun elegirProductoFiltro(opcion: ProductoFiltroOpcion?) {
        // Passing null clears the product in the draft. Either way the query box and suggestions
        // are emptied. The applied filter only changes when aplicarFiltroAvanzado runs.
        productoFiltroJob?.cancel()
        _uiState.update {
            it.copy(
                filtroDraft = it.filtroDraft.copy(
                    productoId = opcion?.id,
                    productoNombre = opcion?.nombre,
                ),
                productoFiltroQuery = "",
                productoFiltroSugerencias = emptyList(),
            )
        }
    }

    // The UI replaces the whole draft; nothing here validates it.
    fun updateFiltroDraft(draft: VentaFiltroDraft) = _uiState.update { it.copy(filtroDraft = draft) }

    fun aplicarFiltroAvanzado() {
        productoFiltroJob?.cancel()
        // The draft is read once, before the update, and copied field by field into the applied
        // filters.
        val d = _uiState.value.filtroDraft
        // Marking the dates as not-default makes any range from the panel count as chosen by the
        // user, even when it is empty.
        _uiState.update {
            it.copy(
                filtroEstado = d.estado, filtroTipo = d.tipo,
                filtroModalidad = d.modalidad, filtroEstadoPago = d.estadoPago,
                filtroPendientesCobro = d.pendientesCobro, filtroConDevolucion = d.conDevolucion,
                filtroEstadoLogistico = d.estadoLogistico,
                filtroProductoId = d.productoId, filtroProductoNombre = d.productoNombre,
                filtroDesde = d.desde, filtroHasta = d.hasta,
                filtroFechaPorDefecto = false,
                orden = d.orden, ascendente = d.ascendente,
                mostrarFiltroAvanzado = false,
            )
        }
        // A changed filter always restarts at page 0, because the old page number may not exist in
        // the new result.
        cargar(pagina = 0)
    }

    /** Quita los filtros avanzados y el rango de fechas, conservando cliente y búsqueda. */
    fun limpiarFiltroAvanzado() {
        // clienteId and the applied search are not touched here.
        productoFiltroJob?.cancel()
        // The fields go back to no filter, no explicit order, ascending, with an empty draft.
        _uiState.update {
            it.copy(
                filtroEstado = null, filtroTipo = null,
                filtroModalidad = null, filtroEstadoPago = null,
                filtroPendientesCobro = false, filtroConDevolucion = false,
                filtroEstadoLogistico = null,
                filtroProductoId = null, filtroProductoNombre = null,
                filtroDesde = null, filtroHasta = null,
                filtroFechaPorDefecto = false,
                orden = null, ascendente = true,
                mostrarFiltroAvanzado = false,
                filtroDraft = VentaFiltroDraft(),
            )
        }
        cargar(pagina = 0)
    }

    /** Quita un filtro activo desde su chip y recarga. */
    fun quitarFiltro(campo: VentaFiltroCampo) {
        // Each chip clears only its own fields. ESTADO_PAGO also drops the pending-collection
        // flag, and FECHA also drops the default-range flag.
        _uiState.update {
            when (campo) {
                VentaFiltroCampo.FECHA -> it.copy(filtroDesde = null, filtroHasta = null, filtroFechaPorDefecto = false)
                VentaFiltroCampo.ESTADO -> it.copy(filtroEstado = null)
                VentaFiltroCampo.TIPO -> it.copy(filtroTipo = null)
                VentaFiltroCampo.MODALIDAD -> it.copy(filtroModalidad = null)
                VentaFiltroCampo.ESTADO_PAGO -> it.copy(filtroEstadoPago = null, filtroPendientesCobro = false)
                VentaFiltroCampo.ESTADO_LOGISTICO -> it.copy(filtroEstadoLogistico = null)
                VentaFiltroCampo.DEVOLUCION -> it.copy(filtroConDevolucion = false)
                VentaFiltroCampo.PRODUCTO -> it.copy(filtroProductoId = null, filtroProductoNombre = null)
            }
        }
        // The list reloads from page 0 even when the chip's filter was already empty.
        cargar(pagina = 0)
    }

    // ── PAGINACIÓN ───────────────────────────────────────────────────

    fun cargarPagina(page: Int) {
        // Negative pages are ignored. The upper bound is not checked here.
        if (page >= 0) cargar(page)
    }

    // ── ESCÁNER (QR/barras): tipo TICKET → rastreo por id; otro tipo → error ──
    private var escaneoCodigoRaw: String = ""

    /** Generación del rastreo en curso: una respuesta tardía de un escaneo ya cerrado o reemplazado no pinta. */
    internal var escaneoGeneracion: Int = 0

    // The raw code is kept so that reintentarEscaneo and refresh can run the same scan again.
    fun buscarPorCodigoBarras(codigo: String) {
        escaneoCodigoRaw = codigo
        // Each scan takes a new generation. Callbacks compare against it, so only the latest scan
        // that is still open updates the UI.
        val mia = ++escaneoGeneracion
        // El texto escrito vuelve a la búsqueda aplicada mientras dura el escaneo.
        _uiState.update { it.copy(busqueda = it.busquedaAplicada) }
        val envelope = VentaCodigoBarrasCodec.decodificar(codigo)
        // Only envelopes whose tipo is 1 are looked up by id. Any other tipo, or a failed decode,
        // goes to the fixed message below.
        if (envelope != null && envelope.tipo == 1) {
            _uiState.update {
                it.copy(
                    escaneoActivo = true,
                    escaneoReferencia = "Rastreando ticket\u2026",
                    escaneoRastreando = true,
                    escaneoFila = null,
                    escaneoSinResultado = null,
                    escaneoReintentable = false,
                )
            }
            // mostrarCarga is false and isLoading is untouched. The scan row's escaneoRastreando
            // is the only progress shown.
            ejecutarOperacion(
                mostrarCarga = false,
                operacion = "escanearTicket",
                onSuccess = { venta ->
                    if (mia == escaneoGeneracion) {
                        // The detail response is reduced to a summary so it can be drawn like a
                        // list row.
                        _uiState.update { it.copy(escaneoFila = venta.toResumen(), escaneoRastreando = false) }
                    }
                },
                onError = { e ->
                    if (mia == escaneoGeneracion) {
                        // Backend failures can be retried with the same code.
                        _uiState.update { it.copy(escaneoSinResultado = e.mensaje, escaneoReintentable = true, escaneoRastreando = false) }
                    }
                },
                after = {
                    if (mia == escaneoGeneracion) {
                        // This runs after success or error and makes sure tracking stops for the
                        // current scan.
                        _uiState.update { it.copy(escaneoRastreando = false) }
                    }
                },
            ) {
                // The envelope is known to be non-null here because of the check above.
                repository.obtenerVenta(envelope.id)
            }
            return
        }
        // A code that is not a ticket gets an immediate result with no request, and it is not
        // retryable.
        _uiState.update {
            it.copy(
                escaneoActivo = true,
                escaneoReferencia = "Código escaneado",
                escaneoRastreando = false,
                escaneoFila = null,
                escaneoSinResultado = "Ese código no corresponde a un ticket de venta.",
                escaneoReintentable = false,
            )
        }
    }

    fun reintentarEscaneo() {
        // If no code is stored, retrying just closes the scan.
        if (escaneoCodigoRaw.isBlank()) {
            cerrarEscaneo()
        } else {
            buscarPorCodigoBarras(escaneoCodigoRaw)
        }
    }

    fun cerrarEscaneo() {
        escaneoCodigoRaw = ""
        // Bumping the generation makes any lookup still in flight drop its result.
        escaneoGeneracion++
        _uiState.update {
            it.copy(
                escaneoActivo = false,
                escaneoReferencia = "",
                escaneoRastreando = false,
                escaneoFila = null,
                escaneoSinResultado = null,
                escaneoReintentable = false,
            )
        }
    }

    /** Cierra el escaneo y deja el texto en la búsqueda para editarlo. */
    fun editarDesdeEscaneo(texto: String) {
        // The scan is closed first, because cerrarEscaneo does not touch busqueda and the text set
        // after it stays.
        cerrarEscaneo()
        _uiState.update { it.copy(busqueda = texto) }
    }

    // The arguments are positional, so their order must match VentaResumenResponse's constructor.
    // The eleventh argument is always null, and documentoFelId is reduced to whether it is
    // present.
    internal fun VentaDetalleResponse.toResumen(): VentaResumenResponse = VentaResumenResponse(
        id, numeroInterno, numeroDia, tipoVenta, estadoVenta, estadoLogistico, estadoPago, modalidadPago,
        clienteId, nombreCliente, null, total, creadoPorNombre, confirmadoPorNombre, fechaCreacion,
        fechaVenta, nombreReferencia, numeroDocumento, fechaVencimiento, documentoFelId != null,
        estadoCertificacion,
    )

    fun refresh() {
        // While a scan is shown, refresh re-runs the scan instead of the list. It does nothing
        // while the lookup is still running.
        if (_uiState.value.escaneoActivo) {
            if (!_uiState.value.escaneoRastreando) reintentarEscaneo()
            return
        }
        // There is no reload without permission or while a load is running. hoy is updated, but
        // filtroDesde and filtroHasta keep their values.
        if (puedeVer && !_uiState.value.isLoading) {
            _uiState.update { it.copy(hoy = ahora().date) }
            cargar(_uiState.value.page.number)
        }
    }

    // Set by activarSse and cleared by desactivarSse. Pending retries and debounced reloads check
    // it before acting.
    internal var sseActivo = false

    // The collection of the live stream, replaced on each connect.
    private var sseJob: Job? = null

    // The number of reconnects since the last healthy connection. The collector resets it to 0 on
    // Conectado.
    internal var sseIntentos = 0

    // The pending debounced reload. Each new event replaces it.
    private var refrescoSseJob: Job? = null

    /** Activa el stream de ventas en vivo con reintentos de espera exponencial (máx. 32 s, 5 intentos). */
    fun activarSse() {
        // The active flag is set even when a job is already running, so that pending retries keep
        // going.
        sseActivo = true
        // A new connection starts only when there is no live job, with the attempt count reset.
        if (sseJob?.isActive != true) {
            sseIntentos = 0
            conectarSse()
        }
    }

    /** Cierra el stream (evita reintentos/refrescos huérfanos). */
    fun desactivarSse() {
        // Cancelling the refresh job stops a reload that was already scheduled, not only the
        // stream.
        sseActivo = false
        sseJob?.cancel(); sseJob = null
        refrescoSseJob?.cancel()
    }

    internal fun conectarSse() {
        // Without a stream or permission, nothing connects and no retry is scheduled.
        val stream = cajaEnVivo ?: return
        if (!puedeVer) return
        // The old collection is cancelled so only one subscription delivers events.
        sseJob?.cancel()
        sseJob = viewModelScope.launch {
            // An exception in the stream goes to reintentarSse. Normal events, including Cerrado,
            // are handled by the collector.
            stream.escuchar()
                .catch { reintentarSse() }
                .collect(VentasViewModelCajaCollector(this@VentasViewModel))
        }
    }

    internal fun reintentarSse() {
        // Retries stop once 5 attempts have been used. Only a Conectado event or a new activarSse
        // call can reset the count.
        if (!sseActivo || sseIntentos >= 5) return
        sseIntentos++
        val delayMs = minOf(1000L shl sseIntentos, 32_000L)
        viewModelScope.launch {
            delay(delayMs)
            // The flag is checked again after the wait, so deactivating during the delay prevents
            // the reconnect.
            if (sseActivo) conectarSse()
        }
    }

    /** Recarga la página actual con debounce de 400 ms. */
    internal fun programarRefrescoSse() {
        // Events that arrive less than 400 ms apart restart the timer, so a burst of three sales
        // gives a single reload.
        refrescoSseJob?.cancel()
        refrescoSseJob = viewModelScope.launch {
            delay(400)
            val s = _uiState.value
            // No pisar un ticket que se está rastreando.
            if (sseActivo && !s.escaneoActivo && s.cargado && !s.permisoDenegado) {
                // The current page is reloaded with the current filters.
                cargar(pagina = s.page.number)
            }
        }
    }

    // The stream job is cancelled explicitly before the base cleanup runs.
    override fun onCleared() {
        sseJob?.cancel()
        super.onCleared()
    }

    // ── RESTO ────────────────────────────────────────────────────────

    fun marcarAbierta(id: Long) = _uiState.update { it.copy(ventaAbiertaId = id) }

    // This only clears the open sale id; the list is not reloaded.
    fun cerrarDetalle() = _uiState.update { it.copy(ventaAbiertaId = null) }

    fun exportar(formato: ExportFormato) {
        val s = _uiState.value
        // A second export while one is running, or one without the role, is ignored.
        if (s.isExportando || !puedeExportar) return
        // Success sets this flag so the after block can tell whether the file was handed to the
        // UI. If it was, isExportando stays true until archivoGuardado reports back.
        var exportada = false
        // Any earlier export notice is cleared when a new export starts.
        _uiState.update { it.copy(isExportando = true, exportAviso = null) }
        // The filename stamp is yyyyMMdd_HHmmss in company time, with each part padded to two
        // digits, so 9:05:03 becomes 090503. Any format that is not PDF gets the xlsx extension.
        ejecutarOperacion(
            mostrarCarga = false,
            operacion = "exportarVentas",
            onSuccess = { bytes ->
                fun Int.dosDigitos(): String = toString().padStart(2, '0')
                val ahora = ahora()
                val sello = "${ahora.year}${ahora.monthNumber.dosDigitos()}${ahora.dayOfMonth.dosDigitos()}_" +
                    "${ahora.hour.dosDigitos()}${ahora.minute.dosDigitos()}${ahora.second.dosDigitos()}"
                val extension = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                _archivoExportado.send(ArchivoVentas(bytes, "export_ventas_$sello.$extension", formato))
                exportada = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update {
                    // On error the export notice shows the backend message. A plan-limit code also
                    // opens the error dialog first.
                    it.copy(exportAviso = AvisoArchivo.Error("Error al exportar: ${e.mensaje}"))
                }
            },
            after = {
                // Si el archivo no llegó a entregarse, nadie más cerrará el estado de exportación.
                if (!exportada) _uiState.update { it.copy(isExportando = false) }
            },
        ) {
            // The query comes from the snapshot taken at the start of exportar. The format is sent
            // by its enum name.
            repository.exportar(formato.name, s.consulta())
        }
    }

    /** La UI informa el resultado de guardar el archivo exportado. */
    fun archivoGuardado(nombre: String?, error: String? = null) {
        // isExportando is always cleared here, which ends the export started in exportar.
        _uiState.update {
            it.copy(
                isExportando = false,
                exportAviso = when {
                    // An error takes priority over a name. If both are null, the notice is
                    // removed.
                    error != null -> AvisoArchivo.Error(error)
                    nombre != null -> AvisoArchivo.Listo(nombre)
                    else -> null
                },
            )
        }
    }

    // This only hides the notice; the file and the export state are not touched.
    fun cerrarAvisoExportacion() {
        _uiState.update { it.copy(exportAviso = null) }
    }

    // ── CARGA ────────────────────────────────────────────────────────

    internal var listaGeneracion = 0

    // Every list load goes through here, so a new query always replaces an open scan.
    private fun cargar(pagina: Int) {
        // An open scan is closed so that the list is shown again, and its pending lookup is
        // invalidated.
        if (_uiState.value.escaneoActivo) cerrarEscaneo()
        // Only the newest call may write the page, the error or isLoading. If page 0 and page 1
        // are requested quickly, the page 0 reply is dropped.
        val generacion = ++listaGeneracion
        val s = _uiState.value
        // The query and page size are captured before the request. On success they are saved as
        // listaConsulta, so errors can tell whether the shown page belongs to the same query.
        val consulta = s.consulta() to s.pageSize
        // Any previous error is cleared when the load starts.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            mostrarCarga = false,
            operacion = "listarVentas",
            onSuccess = { resultado ->
                if (generacion == listaGeneracion) {
                    // cargado is set only after a successful load. programarRefrescoSse and
                    // manejarErrorLista depend on it.
                    _uiState.update { it.copy(page = resultado, listaConsulta = consulta, cargado = true) }
                }
            },
            onError = { e -> if (generacion == listaGeneracion) manejarErrorLista(e, consulta) },
            after = { _uiState.update { current -> if (generacion == listaGeneracion) current.copy(isLoading = false) else current } },
        ) {
            // The page number comes from the argument, while the query and size come from the
            // snapshot.
            repository.listarVentas(consulta.first, pagina, consulta.second)
        }
    }

    internal fun manejarErrorLista(
        e: BackendException,
        consulta: Pair<VentaFiltroConsulta, Int>,
    ) {
        // A plan-limit error opens a dialog and still reaches the error message below. A 403 that
        // is not a plan limit marks the screen as denied and shows no message.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        else if (e.statusCode == 403) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        // If the backend message is blank, a fixed text is used instead.
        val mensaje = e.mensaje.ifBlank { "No se pudieron cargar las ventas" }
        _uiState.update {
            // If the failed query matches the page on screen, that page stays and only the error
            // is added. Otherwise the page is emptied, so results from one filter never appear
            // under another.
            if (it.listaConsulta?.first == consulta.first && it.listaConsulta?.second == consulta.second) {
                // The list on screen is kept, with the error shown alongside it.
                it.copy(error = mensaje)
            } else {
                // Un error no retiene una lista de otra consulta.
                it.copy(page = PageResponse(), listaConsulta = null, cargado = false, error = mensaje)
            }
        }
    }
}
