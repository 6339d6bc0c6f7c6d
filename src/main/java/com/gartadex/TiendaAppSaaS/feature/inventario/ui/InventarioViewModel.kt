/*
 * Backs the inventory screen: it loads the warehouses, picks one, pages its stock list and an
 * expirations view, and opens a per-product detail panel (ficha) whose stock, lots, kardex,
 * presentations and cost history load independently. All screen state lives in one StateFlow that
 * each step rewrites through copy. Each remote load takes a ticket from its own generation
 * counter, so late answers are dropped. Adjustments, lot expiry edits and warehouse transfers
 * validate locally, send a request whose key survives retries of an unchanged form, then reload
 * the list, the ficha and the expirations. Startup runs cargarSiEsNecesario, then cargarBodegas,
 * then the first page.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.ActualizarVencimientoLoteRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.TransferenciaInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteReferenciaResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.VencimientoLoteActualizadoResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LoteAgrupado
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.calcularResumenTransferencia
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.cantidadPositivaONull
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.decimalTecleadoONull
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Remote calls go through ejecutarOperacion from BaseViewModel. The nullable collaborators turn
 * features off instead of failing: without productoRepository the ficha gets no presentations or
 * cost history, and without aritmetica or presentacionesRepository transfers are not allowed.
 */
class InventarioViewModel(
    private val repository: InventarioRepository,
    private val bodegaRepository: BodegaRepository,
    private val productoRepository: ProductoRepository?,
    private val sessionManager: SessionManager,
    // Cliente del sync de productos. Opcional.
    private val productoSync: ProductoSyncRepository? = null,
    // Motor de aritmética decimal exacta. Opcional.
    val aritmetica: AritmeticaDecimal? = null,
    // Preferencias locales (tamaño de página por pantalla).
    // Nullable → con valores por defecto.
    private val preferencias: PreferenciasListado? = null,
    // Catálogo de presentaciones. Opcional.
    private val presentacionesRepository: PresentacionesRepository? = null,
    // Canal transversal de mensajes. null → no se publica nada.
    private val uiMessageBus: UiMessageBus? = null,
    // Reloj inyectable: da la fecha inicial del documento.
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {
    /**
     * The initial state takes today's date from the injected clock. The stock page size is the one
     * saved for this listing, or the listing's default when there are no preferences or nothing is
     * saved.
     */
    private val _uiState = MutableStateFlow(
        InventarioUiState(
            hoy = ahora().date,
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.INVENTARIO)
                ?: ListadoPaginado.INVENTARIO.porDefecto,
        ),
    )

    /**
     * Read-only view of the state for the UI. All writes go through _uiState.update, which applies
     * each change atomically to the latest value, so callbacks finishing close together do not
     * overwrite each other.
     */
    val uiState: StateFlow<InventarioUiState> = _uiState.asStateFlow()

    /** Canal de archivos exportados. */
    private val exportaciones = Channel<ArchivoInventario>(Channel.BUFFERED)

    /**
     * Each exported file is received once by a single collector. Files sent while nobody collects
     * wait in the channel's buffer.
     */
    val archivoExportado: Flow<ArchivoInventario> = exportaciones.receiveAsFlow()

    // Carga inicial idempotente.
    private var cargaInicialEjecutada = false

    /**
     * Generaciones por recurso. Cada carga toma un ticket de su generación al
     * arrancar; al volver, si el ticket ya no es el vigente, la respuesta se
     * descarta. Generaciones propias para que una carga no pise a otra.
     */
    private var bodegasGeneracion = 0

    /**
     * Ticket source for the stock list. cargar increments it, and only the newest call may write
     * page, error or isLoading.
     */
    private var listaGeneracion = 0

    private var fichaGeneracion = 0

    private var stockGeneracion = 0

    private var lotesGeneracion = 0

    private var kardexGeneracion = 0

    private var historialGeneracion = 0

    private var referenciaGeneracion = 0

    private var consumosGeneracion = 0

    /**
     * Internal rather than private, so other code in this module can read it. It is bumped on each
     * origin-product load, when leaving a panel and when the ficha is discarded.
     */
    internal var origenGeneracion = 0

    /**
     * Bumped by each presentations load for the transfer form and whenever the chosen product or
     * origin is dropped, so an older presentations answer cannot refill the form.
     */
    internal var presentacionesGeneracion = 0

    /**
     * Ticket source for the expirations view. descartarRespuestasDeFicha does not touch it because
     * that view belongs to the listing, not to the ficha.
     */
    private var vencimientosGeneracion = 0

    /** Último ajuste intentado (id temporal, si es entrada, request), para re-emitirlo. */
    private var ajusteIntento: Triple<String, Boolean, AjusteInventarioRequest>? = null

    /** La última transferencia intentada, para re-emitirla con el mismo id. */
    private var transferIntento: Pair<String, TransferenciaInventarioRequest>? = null

    // Gateo de permisos del inventario.
    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.INVENTARIO_VER)

    // Costos unitarios — gateo dedicado.
    val puedeVerCostos: Boolean get() =
        sessionManager.hasPermission(AppPermission.INVENTARIO_VER_COSTOS_UNITARIOS)

    // "Exportar" usa SOLO inventario.ver. Alias de puedeVer.
    val puedeExportar: Boolean get() = puedeVer

    /** Ajustes manuales de inventario. */
    val puedeAjustar: Boolean get() =
        sessionManager.hasPermission(AppPermission.INVENTARIO_AJUSTAR)

    /** Transferencia entre bodegas. Requiere aritmética decimal y el catálogo de
     *  presentaciones. */
    val puedeTransferir: Boolean get() =
        sessionManager.hasPermission(AppPermission.INVENTARIO_TRANSFERIR) &&
            aritmetica != null && presentacionesRepository != null

    /** Publica un mensaje al canal transversal (no-op sin bus). */
    internal fun avisar(mensaje: com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage) {
        // Without a bus the message is dropped, so callers never check for one.
        uiMessageBus?.emit(mensaje)
    }

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        // The flag is set before the permission check. A user without inventario.ver is marked
        // denied once, and later calls do nothing even if the permission changes afterwards.
        cargaInicialEjecutada = true
        // Sin inventario.ver no se llama al backend; se marca la falta de permiso.
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        cargarBodegas()
    }

    /**
     * Loads the warehouse list and picks the default. On success it also resets the view to
     * existences and starts the stock list at page 0.
     */
    fun cargarBodegas() {
        // Mientras carga el listado no se lanza otra carga.
        if (_uiState.value.bodegasLoading) return
        // The ticket is taken after the loading guard, so each accepted load supersedes any
        // earlier one still in flight.
        val gen = ++bodegasGeneracion
        _uiState.update { it.copy(bodegasLoading = true, bodegasError = null) }
        ejecutarOperacion(
            mostrarCarga = false,
            clave = "bodegasInventario",
            alExito = { bodegas ->
                if (gen != bodegasGeneracion) return@ejecutarOperacion
                // Prioridad a la bodega de la sesión.
                val jwtBodega = bodegas.firstOrNull { it.esPrincipal }?.id
                val predeterminada = bodegas.firstOrNull { it.id == jwtBodega } ?: bodegas.firstOrNull()

                _uiState.update {
                    // The default is the first warehouse flagged esPrincipal, otherwise the first
                    // in the list. For [A, B(esPrincipal)] it is B; for [A, B] with no flag it is
                    // A; an empty list leaves bodegaId null.
                    it.copy(
                        bodegasLoading = false,
                        bodegas = bodegas,
                        bodegasCargadas = true,
                        bodegaId = predeterminada?.id,
                        vista = VistaInventario.EXISTENCIAS,
                        cargado = false,
                    )
                }

                if (predeterminada != null) {
                    // The stock load starts only after bodegaId is stored, because cargar reads
                    // the warehouse from the state and returns at once when it is null.
                    cargar(page = 0)
                } else {
                    // Bumping the generation turns this load's finishing callback into a no-op.
                    // The loading flags are cleared in the update below instead.
                    bodegasGeneracion++
                    _uiState.update {
                        it.copy(
                            bodegasError = "No hay bodegas disponibles",
                            bodegasLoading = false,
                            isLoading = false,
                        )
                    }
                }
            },
            alError = { mensaje ->
                if (gen != bodegasGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(bodegasError = mensaje.mensaje, bodegasLoading = false) }
                avisar(UiMessage("No se pudo cargar el inventario. Reintenta."))
            },
            alFinalizar = {
                if (gen == bodegasGeneracion) {
                    // Only the current load clears the flag, so a superseded load that finishes
                    // late cannot hide the spinner of a newer one.
                    _uiState.update { it.copy(bodegasLoading = false) }
                }
            },
        ) { bodegaRepository.listar() }
    }

    fun cambiarBodega(id: Long) {
        // Seleccionar la misma bodega no recarga.
        if (id == _uiState.value.bodegaId) return
        _uiState.update { it.copy(bodegaId = id) }
        // The list restarts at page 0 because the old page number may not exist for the new
        // warehouse. The expirations list reloads only while it is on screen; otherwise
        // cambiarVista fetches it when that view opens.
        cargar(page = 0)
        if (_uiState.value.vista == VistaInventario.VENCIMIENTOS) cargarVencimientos(page = 0)
    }

    fun cambiarVista(vista: VistaInventario) {
        if (vista == _uiState.value.vista) return
        _uiState.update { it.copy(vista = vista) }
        // Only the expirations view triggers a load on entry. Switching back to existences reuses
        // the list already in state.
        if (vista == VistaInventario.VENCIMIENTOS) cargarVencimientos(page = 0)
    }

    // Selector rápido de urgencia → nueva consulta (reinicia página).
    fun filtrarVencimientos(filtro: FiltroVencimiento) {
        if (filtro == _uiState.value.filtroVencimiento) return
        _uiState.update { it.copy(filtroVencimiento = filtro) }
        cargarVencimientos(page = 0)
    }

    // Página de la vista de vencimientos.
    fun cargarPaginaVencimientos(page: Int) {
        // Unlike cargarPagina, this passes negative page numbers through unchanged.
        cargarVencimientos(page)
    }

    private fun cargarVencimientos(page: Int) {
        val s = _uiState.value
        // Nothing loads until a warehouse is chosen. The filter is read now, so changing it during
        // the call starts a newer load that supersedes this one.
        val bodegaId = s.bodegaId ?: return
        val filtro = s.filtroVencimiento
        val gen = ++vencimientosGeneracion
        _uiState.update { it.copy(vencimientosLoading = true, vencimientosError = null) }
        // The expirations page size is fixed at 50 and does not follow the saved pageSize. The
        // filter goes to the backend as its codigo.
        ejecutarOperacion(
            mostrarCarga = false,
            clave = "vencimientos",
            alExito = { page ->
                if (gen != vencimientosGeneracion) return@ejecutarOperacion
                _uiState.update {
                    // The lambda's page parameter is the response and shadows the requested page
                    // number. It replaces the whole previous expirations page.
                    it.copy(vencimientosLoading = false, vencimientos = page, vencimientosCargado = true)
                }
            },
            alError = { mensaje ->
                if (gen != vencimientosGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(vencimientosLoading = false, vencimientosError = mensaje.mensaje) }
                avisar(UiMessage("No se pudo cargar el inventario. Reintenta."))
            },
            alFinalizar = {
                if (gen == vencimientosGeneracion) {
                    _uiState.update { it.copy(vencimientosLoading = false) }
                }
            },
        ) { repository.vencimientos(bodegaId, filtro.codigo, page, size = 50) }
    }

    /** Persiste el tamaño de página elegido y recarga desde 0. */
    fun cambiarPageSize(nuevo: Int) {
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // Saving runs in its own coroutine, and the reload below does not wait for it. Without
        // preferences the new size lasts only for this ViewModel.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.INVENTARIO, nuevo) }
        // The list restarts at page 0 because a page index covers different rows under a new size.
        // For example, page 3 starts at row 60 with size 20 but at row 150 with size 50.
        cargar(page = 0)
    }

    /**
     * Only stores the text in state; no backend call is made here.
     */
    fun updateBusqueda(texto: String) { _uiState.update { it.copy(busqueda = texto) } }

    /** Carga la página indicada de la lista de stock; las páginas negativas se ignoran. */
    fun cargarPagina(page: Int) {
        if (page < 0) return
        cargar(page)
    }

    /**
     * Recarga la lista de stock y, en la vista de vencimientos, también esa lista.
     * Sin bodega elegida, vuelve a traer las bodegas.
     */
    fun refresh() {
        // Without inventario.ver a refresh does nothing.
        if (!puedeVer) return
        val s = _uiState.value
        if (s.bodegaId == null) {
            // With no warehouse chosen yet, a refresh retries the warehouse list instead, unless
            // that load is already running.
            if (!s.bodegasLoading) cargarBodegas()
            return
        }
        // Both reloads keep the current page numbers and are skipped while their own load runs, so
        // repeated pull-to-refresh gestures do not stack requests.
        if (!s.isLoading) cargar(s.page.number)
        if (s.vista == VistaInventario.VENCIMIENTOS && !s.vencimientosLoading) {
            cargarVencimientos(s.vencimientos.number)
        }
    }

    private fun cargar(page: Int) {
        val s = _uiState.value
        val bodegaId = s.bodegaId ?: return
        // The query key pairs the warehouse with the page size. It is stored as listaConsulta only
        // on success, which lets manejarErrorLista tell a failed reload of the rows on screen from
        // a failed switch to other rows.
        val generacion = ++listaGeneracion
        val consulta = bodegaId to s.pageSize
        // The error is cleared up front, so an old failure message disappears as soon as a retry
        // starts.
        _uiState.update {
            it.copy(
                isLoading = true,
                error = null,
            )
        }
        ejecutarOperacion(
            saltarRevision = false,
            evitarDobleClick = false,
            contexto = "stockPorBodega",
            onExito = { respuesta ->
                if (generacion == listaGeneracion) {
                    _uiState.update { it.copy(page = respuesta, listaConsulta = consulta, cargado = true) }
                    // Thumbnails are requested only for rows of the newest accepted page.
                    cargarThumbs(respuesta.content)
                }
            },
            onError = { e ->
                if (generacion == listaGeneracion) manejarErrorLista(e, consulta)
            },
            onFinalizar = {
                if (generacion == listaGeneracion) _uiState.update { it.copy(isLoading = false) }
            },
        ) {
            // The call uses the page size captured when it started, which is the same value stored
            // in consulta on success.
            repository.stockPorBodega(bodegaId, page, s.pageSize)
        }
    }

    private fun manejarErrorLista(
        e: BackendException,
        consulta: Pair<Long, Int>,
    ) {
        // A plan-limit error opens the dialog and then still falls through to set the inline
        // error. A 403 only marks the permission as denied and keeps whatever rows are shown.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        val msg = e.mensaje.ifBlank { "Error al cargar stock" }
        _uiState.update {
            // Relist fallido: el contenido stale queda visible mientras dura el error.
            if (it.listaConsulta == consulta) {
                it.copy(error = msg)
            } else {
                // A failure for a different warehouse or page size empties the list, so rows from
                // the previous query never appear under the new selection. For example, bodega 3
                // loaded with size 20, then a failed load of bodega 4, leaves an empty page with
                // cargado false.
                it.copy(page = PageResponse(), listaConsulta = null, cargado = false, error = msg)
            }
        }
    }

    /** Miniaturas de los ítems que aún no las tienen. */
    private fun cargarThumbs(items: List<StockBodegaResumenResponse>) {
        // Without the product sync client no thumbnails are fetched.
        val sync = productoSync ?: return
        // Ids are deduplicated, and ids already in thumbs are skipped. The check uses the state at
        // call time, so two quick loads of the same page can both request the same ids.
        val ids = items.map { it.productoId }.distinct()
            .filterNot { _uiState.value.thumbs.containsKey(it) }
        if (ids.isEmpty()) return
        viewModelScope.launch {
            val nuevas = sync.obtenerUrlsThumb(ids)
            // New URLs are merged into the map read inside update, so an earlier merge is not
            // lost. A repeated id takes the newer URL.
            _uiState.update { it.copy(thumbs = it.thumbs + nuevas) }
        }
    }

    /**
     * Left-pads to two digits: 7 becomes "07" and 12 stays "12".
     */
    private fun dosDigitos(n: Int) = n.toString().padStart(2, '0')

    /**
     * Exporta el stock de la bodega en PDF o XLSX y entrega el archivo por `exportaciones`.
     * Si la descarga falla, se muestra el error como aviso.
     */
    fun exportar(formato: ExportFormato) {
        val s = _uiState.value
        // Export needs a chosen warehouse. It is refused while another export runs or without
        // permission to view.
        val bodegaId = s.bodegaId ?: return
        if (s.isExportando || !puedeExportar) return
        // Records whether the file reached the channel. That decides below which path clears
        // isExportando.
        var entregado = false
        _uiState.update { it.copy(isExportando = true, exportAviso = null) }
        // The file name carries a clock stamp: year, month and day, an underscore, then hour,
        // minute and second, each part except the year padded to two digits. The month uses
        // ordinal + 1 because enum ordinals start at 0, so the third month gives 03.
        ejecutarOperacion(
            saltarRevision = false,
            contexto = "exportarStockBodega",
            onExito = { bytes ->
                val t = ahora()
                val sello =
                    "${t.year}${dosDigitos(t.month.ordinal + 1)}${dosDigitos(t.day)}_" +
                        "${dosDigitos(t.hour)}${dosDigitos(t.minute)}${dosDigitos(t.second)}"
                val ext = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(
                    ArchivoInventario(bytes, "export_stock_$sello.$ext", formato)
                )
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update {
                    // The error becomes the export notice. On a plan-limit error the dialog also
                    // opens.
                    it.copy(
                        exportAviso = AvisoArchivo.Error("Error al exportar: ${e.mensaje}")
                    )
                }
            },
            onFinalizar = {
                // Con el archivo entregado, la exportación termina al guardarlo (archivoGuardado).
                if (!entregado) _uiState.update { it.copy(isExportando = false) }
            },
        ) {
            // The format reaches the backend as its enum constant name.
            repository.exportarStockBodega(bodegaId, formato.name)
        }
    }

    /** Resultado de guardar el archivo exportado; sin nombre ni error no queda aviso. */
    fun archivoGuardado(nombre: String?, error: String? = null) {
        // An error wins over a name: when both are given the error notice shows, and when neither
        // is given the notice clears. In every case the export counts as finished.
        val aviso = when {
            error != null -> AvisoArchivo.Error(error)
            nombre != null -> AvisoArchivo.Listo(nombre)
            else -> null
        }
        _uiState.update { it.copy(isExportando = false, exportAviso = aviso) }
    }

    fun cerrarAvisoExportacion() {
        _uiState.update { it.copy(exportAviso = null) }
    }

    /** Ítem tocado: abre la ficha del producto. */
    fun seleccionar(item: StockBodegaResumenResponse) {
        abrirFicha(item.productoId, item.nombreProducto)
    }

    /** Abre la ficha del producto y carga sus secciones. No hace nada si ya está
     * abierta para ese producto o si la ficha actual está enviando una operación. */
    fun abrirFicha(productoId: Long, nombre: String?) {
        // The guards run in order. Missing permission, the same product already open, or a
        // submission running on the current ficha each leave everything unchanged.
        if (!puedeVer) return
        if (_uiState.value.ficha?.productoId == productoId) return
        if (_uiState.value.ficha?.isSubmitting == true) return
        // Old tickets are invalidated before the new ficha is installed, so answers for the
        // previous product cannot be written into it. Pending adjustment and transfer keys are
        // dropped as well.
        descartarRespuestasDeFicha()
        _uiState.update {
            it.copy(
                ficha = FichaInventario(productoId = productoId, nombre = nombre)
            )
        }
        // All sections start loading at once, and each keeps its own loading and error fields in
        // the ficha.
        cargarFicha(productoId)
    }

    fun cerrarFicha() {
        // Bumping the tickets matters when the same product is reopened. Otherwise an answer from
        // before closing would pass the productoId check in actualizarFichaDe.
        descartarRespuestasDeFicha()
        _uiState.update {
            it.copy(ficha = null)
        }
    }

    /**
     * Every ficha-related counter is bumped, including the transfer ones. Both retry keys are
     * cleared, so the next adjustment or transfer gets a new key.
     */
    private fun descartarRespuestasDeFicha() {
        fichaGeneracion++
        stockGeneracion++
        lotesGeneracion++
        kardexGeneracion++
        historialGeneracion++
        referenciaGeneracion++
        consumosGeneracion++
        origenGeneracion++
        presentacionesGeneracion++
        ajusteIntento = null
        transferIntento = null
    }

    /**
     * Pull-to-refresh de la ficha del producto actual. Relee todas las
     * secciones.
     *
     * No hace nada si no hay ficha abierta.
     */
    fun refreshFicha() {
        val productoId = _uiState.value.ficha?.productoId ?: return
        // Reloads stock, lots, kardex, presentations and cost history. An open referencia or
        // consumos panel is not reloaded.
        cargarFicha(productoId)
    }

    private fun cargarFicha(id: Long) {
        cargarStockProducto(id)
        // Lots and kardex reload the page already shown, falling back to 0 when no ficha is
        // present.
        cargarLotes(id, _uiState.value.ficha?.lotes?.number ?: 0)
        cargarKardex(id, _uiState.value.ficha?.kardex?.number ?: 0)
        cargarPresentaciones(id)
        cargarHistorial(id)
    }

    // --- Selector de pestańas -----------------------------------------------

    fun cambiarTab(tab: InventarioTab) {
        // La pestańa Costos solo para quien puede ver costos.
        if (tab == InventarioTab.COSTOS && !puedeVerCostos) return
        // Other tabs are accepted without a check. With no ficha open nothing changes.
        actualizarFicha { it.copy(tab = tab) }
    }

    // --- Selector de presentación -------------------------------------------

    /** Selecciona la presentación a la que se expresan los mostrados de la ficha. */
    fun seleccionarPresentacion(id: Long?) = actualizarFicha {
        // The id is stored as given; null clears the selection.
        it.copy(presentacionSelId = id)
    }

    /** Aplica [transform] a la ficha abierta; sin ficha el estado no cambia. */
    private fun actualizarFicha(transform: (FichaInventario) -> FichaInventario) {
        // Returning s from inside update leaves the state as it is, so a call that arrives after
        // the ficha closed has no effect.
        _uiState.update { s ->
            val ficha = s.ficha ?: return@update s
            s.copy(ficha = transform(ficha))
        }
    }

    /**
     * Works like actualizarFicha, but only when the open ficha belongs to productoId. Async
     * callbacks use it so that, for example, an answer for product 5 is dropped once product 8 is
     * open.
     */
    private fun actualizarFichaDe(
        productoId: Long,
        transform: (FichaInventario) -> FichaInventario
    ) {
        _uiState.update { s ->
            val ficha = s.ficha?.takeIf { it.productoId == productoId } ?: return@update s
            s.copy(ficha = transform(ficha))
        }
    }

    // --- Stock por producto --------------------------------------------------

    fun reintentarStock() = _uiState.value.ficha?.let { cargarStockProducto(it.productoId) }

    private fun cargarStockProducto(id: Long) {
        // The ticket is taken before the section is marked loading, so a retry supersedes a slower
        // earlier call.
        val ticket = ++stockGeneracion
        actualizarFichaDe(id) { it.copy(stockLoading = true, stockError = null) }
        ejecutarOperacion(
            mostrarCarga = false,
            nombreOperacion = "stockPorProducto",
            onSuccess = { pagina ->
                if (ticket == stockGeneracion) {
                    // Only the rows are kept; the page metadata of the response is dropped.
                    actualizarFichaDe(id) { it.copy(stock = pagina.content, stockCargado = true) }
                }
            },
            onError = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(error)
                if (ticket == stockGeneracion) {
                    // The plan-limit dialog above appears even for a superseded call, but the
                    // inline error is written only for the current ticket.
                    actualizarFichaDe(id) {
                        it.copy(
                            stockError = error.mensaje.ifBlank { "Error al cargar stock del producto" }
                        )
                    }
                }
            },
            onFinally = {
                if (ticket == stockGeneracion) {
                    actualizarFichaDe(id) { it.copy(stockLoading = false) }
                }
            }
        ) {
            // Always page 0 with 50 rows; this section has no paging of its own.
            repository.stockPorProducto(id, 0, 50)
        }
    }

    // --- Lista de lotes ------------------------------------------------------

    /** Cambia el filtro de estado de la pestańa Lotes y vuelve a consultar
     * el backend desde la página 0. */
    fun filtrarLotes(filtro: FiltroLotes) {
        val ficha = _uiState.value.ficha ?: return
        if (filtro == ficha.filtroLotes) return
        actualizarFicha { it.copy(filtroLotes = filtro) }
        // The filter is written before cargarLotes runs, because cargarLotes reads it back from
        // the ficha. In the reverse order the query would use the old filter.
        cargarLotes(ficha.productoId, page = 0)
    }

    /** Navega a la página [page] de la lista de lotes (0-indexado). Las páginas
     * negativas se ignoran. */
    fun cargarPaginaLotes(page: Int) {
        val ficha = _uiState.value.ficha ?: return
        if (page < 0) return
        cargarLotes(ficha.productoId, page)
    }

    fun reintentarLotes() = _uiState.value.ficha?.let {
        // Retries the page currently held in the ficha's lots.
        cargarLotes(it.productoId, it.lotes.number)
    }

    private fun cargarLotes(productoId: Long, page: Int) {
        lotesGeneracion++
        val generacion = lotesGeneracion
        // The filter comes from the open ficha only if that ficha shows this product. Otherwise
        // CON_STOCK is used, for example when another product was opened before this call.
        val fichaActual = _uiState.value.ficha
        val filtro = fichaActual
            ?.takeIf { it.productoId == productoId }
            ?.filtroLotes
            ?: FiltroLotes.CON_STOCK
        actualizarFichaDe(productoId) { it.copy(lotesLoading = true, lotesError = null) }

        ejecutarOperacion(
            mostrarLoading = false,
            clave = "lotesInventario",
            onSuccess = { pageData ->
                if (generacion == lotesGeneracion) {
                    actualizarFichaDe(productoId) { it.copy(lotes = pageData, lotesCargado = true) }
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                if (generacion == lotesGeneracion) {
                    actualizarFichaDe(productoId) {
                        it.copy(
                            lotesError = e.mensaje.ifBlank { "Error al cargar lotes" }
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == lotesGeneracion) {
                    actualizarFichaDe(productoId) { it.copy(lotesLoading = false) }
                }
            }
        ) {
            // No warehouse is passed, soloDisponibles follows the filter, and pages hold 20 lots.
            repository.lotes(
                productoId = productoId,
                bodegaId = null,
                soloDisponibles = filtro.soloDisponibles,
                page = page,
                size = 20
            )
        }
    }

    fun cargarPaginaKardex(page: Int) {
        val ficha = _uiState.value.ficha ?: return
        // Negative pages are ignored, as in cargarPaginaLotes.
        if (page >= 0) {
            cargarKardex(ficha.productoId, page)
        }
    }

    fun reintentarKardex(): Unit? =
        _uiState.value.ficha?.let { ficha ->
            cargarKardex(ficha.productoId, ficha.kardex.number)
        }

    private fun cargarKardex(productoId: Long, page: Int) {
        kardexGeneracion++
        val generacion = kardexGeneracion
        actualizarFichaDe(productoId) { it.copy(kardexLoading = true, kardexError = null) }

        ejecutarOperacion(
            mostrarLoading = false,
            clave = "kardexInventario",
            onSuccess = { pageData ->
                if (generacion == kardexGeneracion) {
                    actualizarFichaDe(productoId) { it.copy(kardex = pageData, kardexCargado = true) }
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                if (generacion == kardexGeneracion) {
                    actualizarFichaDe(productoId) {
                        it.copy(
                            kardexError = e.mensaje.ifBlank { "Error al cargar kardex" }
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == kardexGeneracion) {
                    actualizarFichaDe(productoId) { it.copy(kardexLoading = false) }
                }
            }
        ) {
            // Kardex pages hold 20 rows, and no warehouse is passed.
            repository.kardex(
                productoId = productoId,
                bodegaId = null,
                page = page,
                size = 20
            )
        }
    }

    private fun cargarPresentaciones(productoId: Long) {
        // Without the product repository the ficha gets no presentations. Errors are ignored, so
        // the section stays as it was.
        val detailRepository = productoRepository ?: return
        // Unlike the other sections, this load takes no generation ticket. Only the productoId
        // check in actualizarFichaDe decides whether the answer is written.
        ejecutarOperacion(
            mostrarLoading = false,
            clave = "presentacionesInventario",
            onSuccess = { completo ->
                actualizarFichaDe(productoId) {
                    // A blank unit name is stored as null, so "no unit" has a single
                    // representation.
                    it.copy(
                        presentaciones = completo.presentaciones,
                        unidadBaseNombre = completo.producto.unidadMedidaNombre.ifBlank { null }
                    )
                }
            },
            onError = { }
        ) {
            detailRepository.obtenerPorId(productoId)
        }
    }

    fun reintentarHistorial(): Unit? =
        _uiState.value.ficha?.let { ficha ->
            cargarHistorial(ficha.productoId)
        }

    /** Carga el historial de costos del ítem. Omitido sin permiso para ver costos o
     *  sin repositorio de productos inyectado. */
    private fun cargarHistorial(id: Long) {
        val repo = productoRepository ?: return
        // Without permission to see costs no request is made, and the section keeps its initial
        // state.
        if (!puedeVerCostos) return
        historialGeneracion++
        val generacion = historialGeneracion
        actualizarFichaDe(id) { it.copy(historialLoading = true, historialError = null) }
        ejecutarOperacion(
            false,
            operacion = "historialCostosInventario",
            onSuccess = { historial ->
                if (generacion == historialGeneracion) {
                    actualizarFichaDe(id) { ficha ->
                        ficha.copy(
                            historial = historial, historialCargado = true,
                            historialError = null
                        )
                    }
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                if (generacion == historialGeneracion) {
                    actualizarFichaDe(id) { ficha ->
                        ficha.copy(
                            historialError = e.mensaje.ifBlank { "No se pudo cargar el historial de costos" }
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == historialGeneracion) {
                    actualizarFichaDe(id) { ficha -> ficha.copy(historialLoading = false) }
                }
            }
        ) {
            // Only the last 5 cost entries are requested.
            repo.historialCostos(productoId = id, limite = 5)
        }
    }

    /**
     * Consulta la referencia del lote. El resultado se guarda en la ficha del ítem,
     * nunca en el listado.
     */
    fun abrirReferencia(loteId: Long) {
        val ficha = _uiState.value.ficha ?: return
        val productoId = ficha.productoId
        referenciaGeneracion++
        val generacion = referenciaGeneracion
        // The panel opens at once in a loading state for this lot, replacing any reference shown
        // for another lot. The new ticket makes any earlier reference request stale.
        actualizarFicha { it.copy(referencia = ReferenciaLoteState(loteId, true, null, null)) }
        ejecutarOperacion(
            false,
            operacion = "referenciaLote",
            onSuccess = { referencia: LoteReferenciaResponse ->
                if (generacion == referenciaGeneracion) {
                    // Only the newest request fills the panel. An answer that arrives after
                    // cerrarReferencia or after a newer abrirReferencia is ignored.
                    actualizarFichaDe(productoId) { ficha ->
                        ficha.copy(referencia = ReferenciaLoteState(loteId, false, referencia, null))
                    }
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                if (generacion == referenciaGeneracion) {
                    actualizarFichaDe(productoId) { ficha ->
                        ficha.copy(
                            referencia = ReferenciaLoteState(
                                loteId,
                                false,
                                null,
                                e.mensaje.ifBlank { "Error al cargar referencia" }
                            )
                        )
                    }
                }
            },
            bloque = {
                repository.loteReferencia(loteId)
            }
        )
    }

    /**
     * Cierra la referencia del lote en la ficha.
     * Invalida cualquier consulta en curso: su respuesta no reabre el panel.
     */
    fun cerrarReferencia() {
        referenciaGeneracion++
        actualizarFicha { it.copy(referencia = null) }
    }

    fun abrirConsumos(loteId: Long) {
        val f = _uiState.value.ficha ?: return
        val productoId = f.productoId
        // cerrarConsumos and any newer abrirConsumos bump this ticket, which makes this load's
        // answer stale.
        val gen = ++consumosGeneracion
        // The panel opens for this lot before the request, so the UI can show loading right away.
        actualizarFicha { it.abrirConsumos(loteId) }
        ejecutarOperacion(
            false,
            accion = "consumosLote",
            operacion = { repository.consumosLote(loteId) },
            onExito = { consumos ->
                if (gen == consumosGeneracion) {
                    actualizarFichaDe(productoId) {
                        it.copy(consumos = ConsumosLoteState(loteId, isLoading = false, data = consumos))
                    }
                }
            },
            onError = { e ->
                // El límite del plan se muestra además en el diálogo de error.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                // Solo la carga más reciente actualiza el estado inline.
                if (gen != consumosGeneracion) return@ejecutarOperacion
                actualizarFichaDe(productoId) { f2 ->
                    f2.copy(
                        consumos = ConsumosLoteState(
                            loteId = loteId,
                            isLoading = false,
                            error = e.mensaje.ifBlank { "No se pudieron cargar los consumos" },
                        ),
                    )
                }
            },
        )

    }

    fun cerrarConsumos() {
        consumosGeneracion++
        actualizarFicha { it.cerrarConsumos() }
    }

    /**
     * Returns whether the back press was handled. It returns false only when no ficha is open, so
     * the caller can then leave the screen.
     */
    fun atras(): Boolean {
        val f = _uiState.value.ficha ?: return false
        // While a submission runs, the press is consumed and nothing closes.
        if (f.isSubmitting) return true
        // The innermost layer closes first: the expiry editor, then the reference, then consumos,
        // then the product picker back to the transfer form, then any other panel back to the
        // detail, and finally the ficha itself.
        when {
            f.editarVencimiento != null -> cerrarEditarVencimiento()
            f.referencia != null -> cerrarReferencia()
            f.consumos != null -> cerrarConsumos()
            f.panelMode == InventarioPanelMode.SELECCION_PRODUCTO -> volverATransferencia()
            f.panelMode != InventarioPanelMode.DETALLE -> volverALaFicha()
            else -> cerrarFicha()
        }
        return true
    }

    fun abrirAjuste() {
        val f = _uiState.value.ficha ?: return
        if (!puedeAjustar || f.isSubmitting) return
        // Clearing the previous attempt means a newly opened form always sends its first request
        // with a new key.
        ajusteIntento = null
        actualizarFicha { it.abrirAjuste() }
    }

    fun updateAjuste(transform: (AjusteFormState) -> AjusteFormState) {
        // The extension below also clears formError on each edit.
        actualizarFicha { it.updateAjuste(transform) }
    }

    fun volverALaFicha() {
        // Refused while submitting. Leaving a panel invalidates in-flight origin-product and
        // presentation loads, so they cannot refill a transfer form that is no longer shown.
        if (_uiState.value.ficha?.isSubmitting == true) return
        origenGeneracion++
        presentacionesGeneracion++
        actualizarFicha { it.volverALaFicha() }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun confirmarAjuste() {
        val f = _uiState.value.ficha ?: return
        if (!puedeAjustar || f.isSubmitting) return
        val form = f.ajuste

        // Validar localmente antes de llamar.
        val bodegaId = form.bodegaId
        val cantidad = cantidadPositivaONull(form.cantidad)
        val errBodega = if (bodegaId == null) "Selecciona la bodega" else null
        val errCantidad = if (cantidad == null) "Ingresa una cantidad válida" else null
        // The null checks on bodegaId and cantidad repeat the error checks so that both are
        // non-null in the code below. All field errors show at once; for example, no warehouse and
        // a bad amount set both messages.
        if (errBodega != null || errCantidad != null || bodegaId == null || cantidad == null) {
            actualizarFicha { it.confirmarAjuste(errBodega, errCantidad) }
            return
        }

        val productoId = f.productoId
        val costo = if (form.esPositivo) {
            // Cost is read only for entries, and a negative typed cost becomes null instead of
            // being sent. For an exit no cost is sent.
            decimalTecleadoONull(form.costo)?.takeIf { it.signum() >= 0 }
        } else null
        val request = AjusteInventarioRequest(
            productoId = productoId,
            bodegaId = bodegaId,
            cantidad = cantidad,
            costoUnitario = costo,
            observacion = form.observacion.trim().ifBlank { null },
            // Motivo solo aplica a salidas; un stale en una entrada se ignora.
            motivoConsumo = if (!form.esPositivo) form.motivo?.codigo else null,
            // Fecha de vencimiento y lote solo se envían en entradas.
            fechaVencimiento = form.fechaVencimiento
                .ifBlank { null }
                .takeIf { form.esPositivo },
            numeroLote = form.numeroLote
                .trim()
                .ifBlank { null }
                .takeIf { form.esPositivo },
        )

        // Reutilizar la llave del intento anterior si el formulario no cambió;
        // si cambió, llave nueva.
        val actual = ajusteIntento
        // The key is reused only when the direction and the whole request equal the last attempt,
        // as in a retry after a network error. Changing the amount from 5 to 6 produces a new
        // random key.
        val key = if (actual != null && actual.second == form.esPositivo && actual.third == request) {
            actual.first
        } else {
            Uuid.random().toString()
        }
        // Stored before sending, so a failure leaves it in place for the next confirm.
        ajusteIntento = Triple(key, form.esPositivo, request)

        // Marks the ficha as submitting, which blocks atras, abrirFicha and the other forms until
        // the operation ends.
        actualizarFicha { it.confirmarAjusteEnviando() }
        val id = f.productoId
        ejecutarOperacion(
            true,
            accion = if (form.esPositivo) "ajustePositivo" else "ajusteNegativo",
            operacion = {
                if (form.esPositivo) repository.ajustePositivo(key, request)
                else repository.ajusteNegativo(key, request)
            },
            onExito = {
                ajusteIntento = null
                actualizarFichaDe(id) {
                    // On success the form resets and the panel returns to the detail. The key was
                    // cleared just before, so a later adjustment, even an identical one, is sent
                    // as new.
                    it.copy(
                        panelMode = InventarioPanelMode.DETALLE,
                        ajuste = AjusteFormState(),
                    )
                }
                avisar(OverlayMessages.stockAplicado())
                recargarTrasOperacion(id)
            },
            onError = { e -> errorAlGuardar(id, e, "Error al aplicar ajuste") },
            onFinalizar = { actualizarFichaDe(id) { it.confirmarAjusteFinalizado() } },
            onTerminar = { actualizarFichaDe(id) { it.copy(isSubmitting = false) } },
        )

    }

    private fun errorAlGuardar(id: Long, e: BackendException, porDefecto: String) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)   // límite del plan → diálogo
        // This error path is shared by adjustments and transfers. The message, or the default when
        // blank, goes both to the ficha's formError and to the overlay bus.
        val mensaje = e.mensaje.ifBlank { porDefecto }
        actualizarFichaDe(id) { it.errorAlGuardar(mensaje) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    /**
     * Refresca la lista paginada (si hay bodega), la ficha abierta (si es la del producto)
     * y la pestaña de vencimientos (si está visible).
     */
    private fun recargarTrasOperacion(id: Long) {
        val s = _uiState.value
        if (s.bodegaId != null) cargar(s.page.number)
        // The check uses the state at this moment, so a ficha switched to another product during
        // the operation is not reloaded.
        if (s.ficha?.productoId == id) cargarFicha(id)
        if (s.vista == VistaInventario.VENCIMIENTOS) cargarVencimientos(s.vencimientos.number)
    }

    // ---- Editar fecha de vencimiento del lote ----

    /** Abre la edición de fecha del lote en la ficha. */
    fun abrirEditarVencimiento(lote: LoteAgrupado) {
        val ficha = _uiState.value.ficha ?: return
        if (!puedeAjustar || ficha.isSubmitting) return
        // Ten characters match the form LocalDate.toString produces in cambiarFechaVencimiento, so
        // an untouched date compares equal to fechaOriginal.
        val fecha = lote.fechaVencimiento?.take(10).orEmpty()   // primeros 10 caracteres o vacío
        val numero = lote.numeroLote.orEmpty()
        actualizarFicha { it.abrirEditarVencimiento(lote, fecha, numero) }
    }

    fun cambiarFechaVencimiento(fecha: LocalDate?) {
        actualizarFicha { cambiarFechaVencimiento(fecha, it) }
    }

    fun cambiarNumeroLote(texto: String) {
        actualizarFicha { cambiarNumeroLote(texto, it) }
    }

    fun cerrarEditarVencimiento() {
        // No cerrar si hay guardado en curso.
        if (_uiState.value.ficha?.editarVencimiento?.isSubmitting == true) return
        actualizarFicha { cerrarEditarVencimiento(it) }
    }

    /** Persiste la fecha del lote; ante éxito refresca la ficha (y la pestaña). */
    fun guardarVencimiento() {
        val f = _uiState.value.ficha ?: return
        val e = f.editarVencimiento ?: return
        if (!puedeAjustar || e.isSubmitting) return
        // When nothing changed, the editor just closes and no request is sent.
        if (!e.hayCambios) return cerrarEditarVencimiento()
        val numero = e.numeroLote.trim()
        // Each field is sent only when it differs. A new non-blank date goes as fechaVencimiento;
        // clearing a date that existed sets quitarFecha to true; the trimmed lot number is sent
        // only if it differs from numeroOriginal. For example, keeping the date and changing "A1"
        // to "A2" sends only numeroLote.
        val request = ActualizarVencimientoLoteRequest(
            // null = sin cambios.
            fechaVencimiento = e.fecha.takeIf { it.isNotBlank() && it != e.fechaOriginal },
            quitarFecha = true.takeIf { e.fecha.isBlank() && e.fechaOriginal.isNotBlank() },
            numeroLote = numero.takeIf { it != e.numeroOriginal },
        )
        val id = f.productoId
        // Marks the editor as submitting, which makes cerrarEditarVencimiento ignore close
        // requests, including those coming from atras.
        actualizarFichaDe(id) { guardarVencimiento(it) }
        ejecutarOperacion(
            true,
            tag = "actualizarVencimientoLote",
            onExito = { _: VencimientoLoteActualizadoResponse ->
                actualizarFichaDe(id) { it.copy(editarVencimiento = null) }
                avisar(OverlayMessages.vencimientoLoteActualizado())
                recargarTrasOperacion(id)
            },
            onError = { err: BackendException ->
                val mensaje = err.mensaje.ifBlank { "No se pudo guardar la fecha" }
                // Mantiene el editor abierto para corregir, mostrando el error inline.
                actualizarFichaDe(id) { it.copy(editarVencimiento = it.editarVencimiento?.copy(error = mensaje)) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFallo = {
                actualizarFichaDe(id) { it.copy(editarVencimiento = it.editarVencimiento?.copy(isSubmitting = false)) }
            },
            onFinally = {
                actualizarFichaDe(id) { it.copy(editarVencimiento = it.editarVencimiento?.copy(isSubmitting = false)) }
            },
            call = { repository.actualizarVencimientoLote(e.loteId, request) },
        )
    }

    // ---- transferencias ----

    fun abrirTransferencia() {
        val f = _uiState.value.ficha ?: return
        if (!puedeTransferir || f.isSubmitting) return
        transferIntento = null
        val s = _uiState.value
        // The current warehouse becomes the origin only if it is in the list and active. Otherwise
        // the form opens without an origin and no product list is loaded.
        val origen = s.bodegaId?.takeIf { id -> s.bodegas.any { it.id == id && it.activo } }
        actualizarFicha { it.abrirTransferencia(origen) }
        // The product shown in the ficha is passed on so it can be preselected once the origin's
        // products arrive.
        if (origen != null) cargarProductosOrigen(origen, preseleccionar = f.productoId)
    }

    internal fun updateTransfer(transform: (TransferenciaFormState) -> TransferenciaFormState) =
        actualizarFicha { it.updateTransfer(transform) }

    fun seleccionarOrigenTransferencia(bodegaId: Long) {
        presentacionesGeneracion++ // invalida presentaciones en vuelo del producto anterior
        updateTransfer { it.seleccionarOrigenTransferencia(bodegaId) }
        // A new origin drops the chosen product and reloads the product list with nothing
        // preselected.
        cargarProductosOrigen(bodegaId, preseleccionar = null)
    }

    fun seleccionarDestinoTransferencia(bodegaId: Long) =
        updateTransfer { it.seleccionarDestinoTransferencia(bodegaId) }

    /** Carga los productos de la bodega origen para la transferencia. */
    private fun cargarProductosOrigen(bodegaId: Long, preseleccionar: Long?) {
        // The ticket and this ViewModel go to both result handlers.
        val gen = ++origenGeneracion
        updateTransfer { it.cargarProductosOrigen() }
        ejecutarOperacion(
            false,
            tag = "productosOrigenTransferencia",
            onExito = { productosOrigenLoaded(gen, this, it, preseleccionar) },
            onError = { CargarProductosOrigenError(gen, this)(it) },
            call = {
                // Every page of the origin's stock, since the picker searches only what is loaded.
                var pagina = repository.stockPorBodega(bodegaId, page = 0, size = 200)
                var numero = 0
                while (!pagina.last && pagina.content.isNotEmpty()) {
                    // Pages of 200 are fetched until one is marked last or comes back empty. Each
                    // copy keeps the newest page's metadata with all rows so far; for example, 450
                    // rows arrive as pages 0, 1 and 2 and end up as one page of 450.
                    val siguiente = repository.stockPorBodega(bodegaId, page = ++numero, size = 200)
                    pagina = siguiente.copy(content = pagina.content + siguiente.content)
                }
                pagina
            },
        )
    }

    fun abrirSelectorProductoTransferencia() {
        // The search text is reset before the picker shows, so it opens with an empty search.
        updateTransfer { it.abrirSelectorProductoTransferencia() }
        actualizarFicha { it.abrirSelectorProductoTransferencia() }
    }

    fun volverATransferencia() = actualizarFicha { it.volverATransferencia() }

    fun buscarProductoTransferencia(query: String) =
        updateTransfer { it.buscarProductoTransferencia(query) }

    fun limpiarProductoTransferencia() {
        // Bumping first stops a presentations answer for the cleared product from refilling the
        // form.
        presentacionesGeneracion++
        updateTransfer { it.limpiarProductoTransferencia() }
    }

    fun seleccionarProductoTransferencia(producto: TransProductoUi, volverAlFormulario: Boolean = true) {
        updateTransfer { it.seleccionarProductoTransferencia(producto) }
        // With volverAlFormulario false the picker panel stays open. Presentations load either
        // way.
        if (volverAlFormulario) volverATransferencia()
        cargarPresentacionesTransferencia(producto.productoId)
    }

    private fun cargarPresentacionesTransferencia(productoId: Long) {
        val repo = presentacionesRepository ?: return
        presentacionesGeneracion++
        // Solo la carga más reciente puede actualizar el formulario
        val ticket = presentacionesGeneracion
        // The list and the selected presentation are cleared before the call, so a presentation of
        // the previous product can never be confirmed with this one.
        updateTransfer {
            it.copy(
                presentaciones = emptyList(),
                presentacionId = null, cargandoPresentaciones = true,
                errorPresentacion = null,
            )
        }
        ejecutarOperacion(
            false,
            campo = "presentacionesTransferencia",
            bloque = { listarPresentacionesParaInventario(repo, productoId) },
            onExito = { r -> presentacionesTransferenciaLoaded(ticket, this, r) },
            onError = { e -> presentacionesTransferenciaError(ticket, this, e) },
        )
    }

    fun seleccionarPresentacionTransferencia(presentacionId: Long) {
        updateTransfer {
            // An id that is not in the loaded list leaves no presentation selected.
            val op = it.presentaciones.find { p -> p.id == presentacionId }
            it.copy(
                presentacionId = op?.id,
                errorPresentacion = null,
            )
        }
    }

    fun setCantidadTransferencia(texto: String) {
        // Editing the amount clears its error; editing the observation never touches errors.
        updateTransfer { it.copy(cantidad = texto, errorCantidad = null) }
    }

    fun setObservacionTransferencia(texto: String) {
        updateTransfer { it.copy(observacion = texto) }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun confirmarTransferencia() {
        val ficha = _uiState.value.ficha ?: return
        // The local copy shadows the property. Without it nothing happens, which matches
        // puedeTransferir.
        val aritmetica = aritmetica ?: return
        if (!puedeTransferir || ficha.isSubmitting) return
        val f = ficha.transfer
        val sel = f.presentacionSeleccionada
        // The summary is computed only when a presentation is chosen. It receives the available
        // base amount, the presentation factor and the typed text, and its excede and cantidadBase
        // are used below.
        val resumen = sel?.let {
            calcularResumenTransferencia(
                disponibleBase = f.disponibleBase,
                factor = it.factor,
                cantidadTexto = f.cantidad,
                aritmetica = aritmetica,
            )
        }
        // An invalid amount is reported before an excess, so text that does not parse never shows
        // the excess message.
        val errorCantidad = when {
            cantidadPositivaONull(f.cantidad) == null -> "Ingresa una cantidad válida"
            resumen?.excede == true -> "Excede el disponible en origen"
            else -> null
        }
        var g = f.copy(
            errorOrigen = if (f.origenId == null) "Selecciona la bodega origen" else null,
            errorDestino = when {
                f.destinoId == null -> "Selecciona la bodega destino"
                // Matching origin and destination is an error only when both are set; a missing
                // destination gets its own message first.
                f.origenId != null && f.origenId == f.destinoId -> "Debe ser distinta a la origen"
                else -> null
            },
            errorProducto = if (f.productoId == null) "Selecciona un producto" else null,
            errorPresentacion = if (sel == null) "Selecciona la presentación" else null,
            errorCantidad = errorCantidad,
        )
        // All errors are written at once, and any one of them stops the send, so the user sees
        // every missing field together.
        if (listOf(g.errorOrigen, g.errorDestino, g.errorProducto, g.errorPresentacion, g.errorCantidad).any { it != null }) {
            actualizarFicha { it.copy(transfer = g) }
            return
        }
        val productoId = f.productoId!!
        val origenId = f.origenId!!
        val destinoId = f.destinoId!!
        // The request carries the summary's cantidadBase rather than the typed text, and it
        // includes no presentation id.
        val cantidadBase = resumen?.cantidadBase ?: return
        val request = TransferenciaInventarioRequest(
            productoId = productoId,
            bodegaOrigenId = origenId,
            bodegaDestinoId = destinoId,
            cantidad = cantidadBase,
            observacion = f.observacion.trim().ifBlank { null },
        )
        // Unlike adjustments, the key is reused whenever the whole request equals the last
        // attempt, since a transfer has no direction flag.
        val key = transferIntento?.takeIf { it.second == request }?.first ?: Uuid.random().toString()
        transferIntento = key to request
        val id = ficha.productoId

        // Only isSubmitting is set here. formError stays until a form edit clears it or a new
        // error replaces it.
        actualizarFicha { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            true,
            campo = "transferenciaInventario",
            bloque = { repository.transferencia(key, request) },
            onExito = {
                transferIntento = null
                actualizarFichaDe(id) {
                    // The transfer form resets and the panel returns to the detail before the
                    // list, ficha and expirations reload.
                    it.copy(
                        panelMode = InventarioPanelMode.DETALLE,
                        transfer = TransferenciaFormState(),
                    )
                }
                avisar(OverlayMessages.stockAplicado())
                recargarTrasOperacion(id)
            },
            onError = { e -> errorAlGuardar(id, e, "Error al transferir") },
            onCancelado = {
                actualizarFichaDe(id) { it.copy(isSubmitting = false) }
            },
            onFinalizado = {
                actualizarFichaDe(id) { it.copy(isSubmitting = false) }
            },
        )
    }

    private fun cambiarTabLambda(tab: InventarioTab, it: FichaInventario) = it.copy(tab = tab)

    private fun seleccionarPresentacionLambda(id: Long?, it: FichaInventario) = it.copy(
        presentacionSelId = if (it.presentacionSelId == id) null else id,
    )

    private fun cargarStockProductoLambda(it: FichaInventario) = it.copy(
        stockLoading = true,
        stockError = null,
    )

    private fun filtrarLotesLambda(filtro: FiltroLotes, it: FichaInventario) = it.copy(
        filtroLotes = filtro,
    )

    private fun cargarLotesLambda(it: FichaInventario) = it.copy(
        lotesLoading = true,
        lotesError = null,
    )

    private fun cargarKardexLambda(it: FichaInventario) = it.copy(
        kardexLoading = true,
        kardexError = null,
    )

    private fun cargarHistorialLambda(it: FichaInventario) = it.copy(
        historialLoading = true,
        historialError = null,
    )

    private fun abrirReferenciaLambda(loteId: Long, it: FichaInventario) = it.copy(
        referencia = ReferenciaLoteState(loteId = loteId),
    )

    // ── Referencia ────────────────────────────────────────────────────────

    private fun FichaInventario.cerrarReferencia(): FichaInventario =
        copy(referencia = null)

    // ── Consumos ──────────────────────────────────────────────────────────

    private fun FichaInventario.abrirConsumos(loteId: Long): FichaInventario = copy(
        consumos = ConsumosLoteState(loteId = loteId),
    )

    private fun FichaInventario.cerrarConsumos(): FichaInventario =
        copy(consumos = null)

    // ── Ajuste ────────────────────────────────────────────────────────────

    private fun FichaInventario.abrirAjuste(): FichaInventario {
        // The adjustment form starts with the listing's current warehouse. That may be null, in
        // which case confirmarAjuste reports the missing warehouse.
        val bodegaId = _uiState.value.bodegaId
        return copy(
            panelMode = InventarioPanelMode.AJUSTE,
            ajuste = AjusteFormState(bodegaId = bodegaId),
            formError = null,
        )
    }

    /**
     * Any edit clears the form-level error left by a failed send.
     */
    private fun FichaInventario.updateAjuste(transform: (AjusteFormState) -> AjusteFormState): FichaInventario =
        copy(ajuste = transform(ajuste), formError = null)

    /**
     * Only the panel and the form error change; the form data stays. abrirAjuste and
     * abrirTransferencia rebuild their forms anyway.
     */
    private fun FichaInventario.volverALaFicha(): FichaInventario =
        copy(panelMode = InventarioPanelMode.DETALLE, formError = null)

    /**
     * A null clears the matching field error, so a field fixed since the last try loses its
     * message.
     */
    private fun FichaInventario.confirmarAjuste(
        errorBodega: String?,
        errorCantidad: String?,
    ): FichaInventario = copy(
        ajuste = ajuste.copy(errorBodega = errorBodega, errorCantidad = errorCantidad),
    )

    private fun FichaInventario.confirmarAjusteEnviando(): FichaInventario =
        copy(
            ajuste = ajuste.copy(errorBodega = null, errorCantidad = null),
            isSubmitting = true,
            formError = null,
        )

    private fun FichaInventario.confirmarAjusteFinalizado(): FichaInventario =
        copy(isSubmitting = false)

    private fun FichaInventario.errorAlGuardar(mensaje: String?): FichaInventario =
        copy(formError = mensaje)

    // ── Editar vencimiento de lote ────────────────────────────────────────

    private fun FichaInventario.abrirEditarVencimiento(
        lote: LoteAgrupado,
        fecha: String,
        numero: String,
    ): FichaInventario {
        // The label falls back from numeroLote to loteInterno, and then to "Lote #" followed by
        // the lot id.
        val loteLabel = lote.numeroLote ?: lote.loteInterno ?: "Lote #${lote.id}"
        // The original and editable copies start equal, so the editor opens with no changes.
        return copy(
            editarVencimiento = EditarVencimientoState(
                loteId = lote.id,
                nombreLote = loteLabel,
                fechaOriginal = fecha,
                fecha = fecha,
                numeroOriginal = numero,
                numeroLote = numero,
            ),
        )
    }

    /**
     * A null date becomes an empty string, which guardarVencimiento treats as removing the date.
     */
    private fun cambiarFechaVencimiento(fecha: LocalDate?, f: FichaInventario): FichaInventario =
        f.copy(
            editarVencimiento = f.editarVencimiento?.copy(
                fecha = fecha?.toString().orEmpty(),
                error = null,
            ),
        )

    /**
     * Input beyond 100 characters is cut off.
     */
    private fun cambiarNumeroLote(texto: String, f: FichaInventario): FichaInventario =
        f.copy(editarVencimiento = f.editarVencimiento?.copy(numeroLote = texto.take(100), error = null))

    private fun cerrarEditarVencimiento(f: FichaInventario): FichaInventario =
        f.copy(editarVencimiento = null)

    private fun guardarVencimiento(f: FichaInventario): FichaInventario =
        f.copy(editarVencimiento = f.editarVencimiento?.copy(isSubmitting = true, error = null))

    private fun guardarVencimientoFinalizado(f: FichaInventario): FichaInventario =
        f.copy(editarVencimiento = f.editarVencimiento?.copy(isSubmitting = false))

    // ── Transferencia interna ─────────────────────────────────────────────

    private fun FichaInventario.abrirTransferencia(bodegaOrigenId: Long?): FichaInventario =
        copy(
            panelMode = InventarioPanelMode.TRANSFERENCIA,
            transfer = TransferenciaFormState(origenId = bodegaOrigenId),
            formError = null,
        )

    private fun FichaInventario.updateTransfer(
        transform: (TransferenciaFormState) -> TransferenciaFormState,
    ): FichaInventario = copy(transfer = transform(transfer), formError = null)

    /**
     * Changing the origin discards everything tied to the old origin's stock: product, available
     * amount, presentations, amount and their errors. Destination and observation are kept.
     */
    private fun TransferenciaFormState.seleccionarOrigenTransferencia(bodegaId: Long): TransferenciaFormState =
        copy(
            origenId = bodegaId,
            cantidad = "",
            productoId = null,
            productoNombre = null,
            disponibleBase = Decimal.ZERO,
            presentacionId = null,
            presentaciones = emptyList(),
            cargandoPresentaciones = false,
            errorOrigen = null,
            errorProducto = null,
            errorPresentacion = null,
            errorCantidad = null,
        )

    private fun TransferenciaFormState.seleccionarDestinoTransferencia(bodegaId: Long): TransferenciaFormState =
        copy(destinoId = bodegaId, errorDestino = null)

    /**
     * Empties the product list while the new one loads.
     */
    private fun TransferenciaFormState.cargarProductosOrigen(): TransferenciaFormState =
        copy(productosOrigen = emptyList(), cargandoProductos = true)

    private fun TransferenciaFormState.abrirSelectorProductoTransferencia(): TransferenciaFormState =
        copy(busquedaProducto = "")

    private fun FichaInventario.abrirSelectorProductoTransferencia(): FichaInventario =
        copy(panelMode = InventarioPanelMode.SELECCION_PRODUCTO)

    private fun FichaInventario.volverATransferencia(): FichaInventario =
        copy(panelMode = InventarioPanelMode.TRANSFERENCIA)

    private fun TransferenciaFormState.buscarProductoTransferencia(query: String): TransferenciaFormState =
        copy(busquedaProducto = query)

    /**
     * Clears the same product fields as a new origin but keeps the origin and its product list.
     */
    private fun TransferenciaFormState.limpiarProductoTransferencia(): TransferenciaFormState =
        copy(
            productoId = null,
            productoNombre = null,
            disponibleBase = Decimal.ZERO,
            presentacionId = null,
            presentaciones = emptyList(),
            cargandoPresentaciones = false,
            cantidad = "",
            errorProducto = null,
            errorPresentacion = null,
            errorCantidad = null,
        )

    /**
     * Takes the available base amount from the chosen row. Presentations and amount stay empty
     * until cargarPresentacionesTransferencia refills them.
     */
    private fun TransferenciaFormState.seleccionarProductoTransferencia(producto: TransProductoUi): TransferenciaFormState =
        copy(
            productoId = producto.productoId,
            productoNombre = producto.nombre,
            disponibleBase = producto.disponibleBase,
            cantidad = "",
            errorProducto = null,
            errorPresentacion = null,
            errorCantidad = null,
            presentacionId = null,
            presentaciones = emptyList(),
        )

    private fun TransferenciaFormState.cargarPresentacionesTransferencia(): TransferenciaFormState =
        copy(cargandoPresentaciones = true)

    private fun TransferenciaFormState.seleccionarPresentacionTransferencia(
        presentacionId: Long,
    ): TransferenciaFormState = copy(
        presentacionId = presentacionId,
        errorPresentacion = null,
        errorCantidad = null,
    )

    private fun TransferenciaFormState.setCantidadTransferencia(input: String): TransferenciaFormState =
        copy(cantidad = input, errorCantidad = null)

    private fun TransferenciaFormState.setObservacionTransferencia(texto: String): TransferenciaFormState =
        copy(observacion = texto)

    private fun FichaInventario.confirmarTransferencia(g: TransferenciaFormState): FichaInventario =
        copy(transfer = g)

    private fun FichaInventario.confirmarTransferenciaEnviando(): FichaInventario =
        copy(isSubmitting = true, formError = null)

    private fun FichaInventario.confirmarTransferenciaFinalizado(): FichaInventario =
        copy(isSubmitting = false)
}
