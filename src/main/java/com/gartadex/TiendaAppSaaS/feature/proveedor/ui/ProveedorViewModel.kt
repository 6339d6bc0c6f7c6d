/*
 * Backs the supplier screen: a paged, filtered list of suppliers plus a side panel that moves
 * between detail, contacts, purchases, purchase detail, create and edit modes, with dialogs for
 * deleting suppliers and contacts. All state changes go through _uiState.update, and remote calls
 * go through ejecutarOperacion from BaseViewModel, whose callbacks write results back into the
 * state. Each load flow (list, detail, purchases) bumps its own generation counter and keeps a
 * ticket, so only the newest request's result, error and loading flag are applied. Mutations check
 * isSubmitting and the permission getters first, and creates reuse an idempotency key until they
 * succeed. Exported files go out once through a channel, and the UI must then call archivoGuardado
 * to release isExportando.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.coordenadaError
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.ImagenMarcaPendiente
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.ActualizarProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Catálogo de proveedores. Sin proveedores.ver el listado ni se dispara.
 */
class ProveedorViewModel(
    internal val repository: ProveedorRepository,
    private val compraRepository: CompraRepository,
    private val sessionManager: SessionManager,
    private val preferencias: PreferenciasListado? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val ahora: () -> LocalDateTime
) : BaseViewModel() {
    // Única fuente de verdad del feature.
    internal val _uiState = MutableStateFlow(
        ProveedorUiState(
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.PROVEEDORES)
                ?: ListadoPaginado.PROVEEDORES.porDefecto,
            hoy = ahora().date
        )
    )

    /**
     * Read-only view for the UI; code inside the feature writes through _uiState.
     */
    val uiState: StateFlow<ProveedorUiState> = _uiState.asStateFlow()

    // Eventos one-shot (descargas): se encolan y se consumen una sola vez;
    // no viven en el estado para no re-dispararse por recomposición.
    private val exportaciones = Channel<ArchivoProveedores>(Channel.BUFFERED)

    /**
     * receiveAsFlow hands each file to a single collector. With Channel.BUFFERED, send in exportar
     * suspends only when the buffer is full.
     */
    val archivoExportado: Flow<ArchivoProveedores> = exportaciones.receiveAsFlow()

    // Evita repetir la carga inicial.
    private var cargaInicialEjecutada = false

    // Generaciones por flujo: ganan solo las respuestas de la última llamada.
    internal var listaGeneracion = 0

    /**
     * Ticket counter for detail loads. It is shared by cargarDetalle and abrirEditar, and
     * cerrarPanel, abrirCrear and quitarDelPanel also bump it, which makes any detail response
     * still pending stale.
     */
    internal var detalleGeneracion = 0

    /**
     * Ticket counter for purchase pages. cargarCompras bumps it for each request, and cerrarPanel
     * and quitarDelPanel bump it so responses for a closed panel are dropped.
     */
    internal var comprasGeneracion = 0

    // Claves de idempotencia de las mutaciones: un reintento de red devuelve
    // el mismo resultado en vez de duplicar.
    private var crearKey: String? = null

    /**
     * This class resets it in abrirNuevoContacto, so a retry after a failed send of the same new
     * contact reuses the key.
     */
    internal var contactoKey: String? = null

    /**
     * The permission getters query SessionManager on every read instead of caching, so they follow
     * the current session.
     */
    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.PROVEEDORES_VER)

    val puedeCrear: Boolean get() = sessionManager.hasPermission(AppPermission.PROVEEDORES_CREAR)

    val puedeEditar: Boolean get() = sessionManager.hasPermission(AppPermission.PROVEEDORES_EDITAR)

    val puedeEliminar: Boolean get() = sessionManager.hasPermission(AppPermission.PROVEEDORES_ELIMINAR)

    /**
     * Export is gated by role (ADMIN or GERENTE) rather than by a permission, unlike the flags
     * above.
     */
    val puedeExportar: Boolean get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    /**
     * Checked by abrirCompraDetalle before it opens a purchase.
     */
    val puedeVerCompras: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_VER)

    // Indica si la empresa trabaja con FEL.
    val usaFel: Boolean get() = sessionManager.userInfo.value?.empresa_usa_fel == true

    // Borrado definitivo: solo admin con permiso explícito.
    val puedeEliminarFisico: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN) &&
                sessionManager.hasPermission(AppPermission.PUEDE_ELIMINAR_FISICO_PROVEEDOR)

    /**
     * Runs the first load at most once per view model. The flag is set before the permission
     * check, so a user without permission is not retried by later calls either.
     */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            // No request is sent here, so isLoading is cleared; refresh() still returns early for
            // this user because of the permission check.
            _uiState.update { it.copy(isLoading = false) }
            return
        }
        cargar(page = 0)
    }

    /**
     * The reload restarts at page 0 because the current index may not exist under the new size.
     * For example, page 4 at size 10 shows rows 40–49, but with 60 rows and size 50 only pages 0
     * and 1 exist. Saving the preference runs in its own coroutine and the reload does not wait
     * for it.
     */
    fun cambiarPageSize(nuevo: Int) {
        // The same size again is ignored, so it sends no request and writes no preference.
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.PROVEEDORES, nuevo) }
        cargar(page = 0)
    }

    // ── Búsqueda y filtros ──────────────────────────────────────────────────

    /** Solo toca el borrador; la búsqueda aplicada no cambia. */
    fun updateBusqueda(texto: String) {
        _uiState.update { it.copy(busqueda = texto) }
    }

    /** Manda el listado SOLO si el texto cambió de verdad. */
    fun buscar() {
        // The text is trimmed before the comparison, so "  acme " against an applied "acme"
        // returns early without a request. In that case the draft keeps its spaces.
        val texto = _uiState.value.busqueda.trim()
        if (texto == _uiState.value.busquedaAplicada) return
        // The draft is replaced by the trimmed text, so the field shows exactly what was searched.
        _uiState.update { it.copy(busqueda = texto, busquedaAplicada = texto) }
        cargar(page = 0)
    }

    /**
     * Descarta la búsqueda: borrador y aplicada a cero y vuelve el listado
     * completo. Sin búsqueda aplicada que descartar no hay recarga.
     */
    fun limpiarBusqueda() {
        val s = _uiState.value
        // If only the draft had text (typed but never applied), both fields are cleared without a
        // request, because the list already shows unfiltered results.
        if (s.busqueda.isEmpty() && s.busquedaAplicada.isEmpty()) return
        val habiaBusqueda = s.busquedaAplicada.isNotEmpty()
        _uiState.update { it.copy(busqueda = "", busquedaAplicada = "") }
        if (habiaBusqueda) cargar(page = 0)
    }

    /** Abre el modal con el draft tomado de los filtros aplicados (sin recarga al abrir). */
    fun abrirFiltroAvanzado() {
        // The applied filters are copied into the draft on every open, so edits dropped through
        // cerrarFiltroAvanzado are gone the next time the modal opens.
        _uiState.update {
            it.copy(
                filtroAbierto = true,
                filtroDraft = ProveedorFiltroDraft(
                    estado = it.filtroEstado,
                    permiteCredito = it.filtroPermiteCredito,
                    soloConDeuda = it.filtroSoloConDeuda,
                    orden = it.orden,
                    ascendente = it.ascendente
                )
            )
        }
    }

    /** Cierra sin aplicar y sin recargar. */
    fun cerrarFiltroAvanzado() {
        _uiState.update { it.copy(filtroAbierto = false) }
    }

    /**
     * The whole draft is replaced. The list does not change until aplicarFiltroAvanzado promotes
     * the draft.
     */
    fun updateFiltroDraft(draft: ProveedorFiltroDraft) {
        _uiState.update { it.copy(filtroDraft = draft) }
    }

    /** Aplicar: promueve el draft a los filtros, cierra el modal y recarga desde página 0. */
    fun aplicarFiltroAvanzado() {
        // The draft is read before the update, so the values promoted are the ones present when
        // the user pressed apply.
        val d = _uiState.value.filtroDraft
        _uiState.update {
            it.copy(
                filtroEstado = d.estado,
                filtroPermiteCredito = d.permiteCredito,
                filtroSoloConDeuda = d.soloConDeuda,
                orden = d.orden,
                ascendente = d.ascendente,
                filtroAbierto = false
            )
        }
        // Restarts at page 0 because the new filter may return fewer pages than the current index.
        cargar(page = 0)
    }

    /**
     * Limpiar: borrador y filtros aplicados a cero, cierra el modal y recarga
     * desde página 0.
     */
    fun limpiarFiltroAvanzado() {
        // Order goes back to none with ascending direction, and the draft becomes a default
        // ProveedorFiltroDraft, so reopening the modal shows nothing selected.
        _uiState.update {
            it.copy(
                filtroEstado = null,
                filtroPermiteCredito = null,
                filtroSoloConDeuda = null,
                orden = null,
                ascendente = true,
                filtroAbierto = false,
                filtroDraft = ProveedorFiltroDraft()
            )
        }
        cargar(page = 0)
    }

    /** X del chip activo: borra SOLO esa condición de los filtros y recarga. */
    fun quitarFiltro(campo: ProveedorFiltroCampo) {
        // Only the applied filters change; filtroDraft keeps its old values until
        // abrirFiltroAvanzado copies them again. Removing ORDEN also resets the direction to
        // ascending.
        _uiState.update {
            when (campo) {
                ProveedorFiltroCampo.ESTADO -> it.copy(filtroEstado = null)
                ProveedorFiltroCampo.CREDITO -> it.copy(filtroPermiteCredito = null)
                ProveedorFiltroCampo.SALDO -> it.copy(filtroSoloConDeuda = null)
                ProveedorFiltroCampo.ORDEN -> it.copy(orden = null, ascendente = true)
            }
        }
        cargar(page = 0)
    }

    /** Paginador: ir a una página del MISMO filtro (sin tocar chips). */
    fun cargarPagina(page: Int) {
        // Negative indexes are dropped. No upper bound is checked here.
        if (page < 0) return
        cargar(page = page)
    }

    fun refresh() {
        // Skipped while a list load is in flight and for users without view permission. Otherwise
        // it reloads the current page number with the current filter and size.
        if (!puedeVer || _uiState.value.isLoading) return
        cargar(page = _uiState.value.page.number)
    }

    /** Carga la página indicada de la lista con el filtro y el tamaño de página actuales. */
    private fun cargar(page: Int) {
        // Cada carga recibe un ticket; solo la más reciente aplica su resultado.
        listaGeneracion++
        val ticket = listaGeneracion
        // This snapshot is both what the request uses and what success stores as listaConsulta. A
        // later error can then tell whether the screen still shows the same filter and page size.
        val s = _uiState.value
        val consulta = s.consulta() to s.pageSize
        // The previous error is cleared when the new request starts, so a stale message does not
        // stay next to the spinner.
        _uiState.update { it.copy(isLoading = true, error = null) }
        // All three callbacks compare their ticket with listaGeneracion. If load A (ticket 3)
        // answers after load B (ticket 4) has started, 3 ≠ 4, so A neither replaces the page nor
        // clears the isLoading that belongs to B.
        ejecutarOperacion(
            false,
            accion = "listarProveedores",
            onSuccess = { pagina ->
                if (ticket == listaGeneracion) {
                    _uiState.update {
                        it.copy(page = pagina, listaConsulta = consulta, listaCargada = true)
                    }
                }
            },
            onError = { e ->
                if (ticket == listaGeneracion) {
                    manejarErrorLista(e, consulta)
                }
            },
            onFinally = {
                if (ticket == listaGeneracion) {
                    _uiState.update { it.copy(isLoading = false) }
                }
            },
        ) { repository.listarPaginado(consulta.first, page, consulta.second) }
    }

    /**
     * Sin permiso (403) solo marca el estado. En otro caso muestra el mensaje; si la consulta
     * fallida no es la que está en pantalla, vacía la lista para no mostrar datos de otro filtro.
     */
    internal fun manejarErrorLista(e: BackendException, consulta: Pair<ProveedorFiltroConsulta, Int>) {
        // A plan-limit error shows the dialog and then falls through to the message below, even if
        // its status is 403, because of the else-if. Only other 403 responses set permisoDenegado
        // and stop there.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        // A blank backend message falls back to a generic text.
        val mensaje = e.mensaje.ifBlank { "No se pudo cargar la lista" }
        _uiState.update {
            // If the failed query matches what is on screen, the rows stay and only the error is
            // set. If it differs (for example, size 20 shown and a request with size 50 failed),
            // the rows are emptied so they are not read as results of the new filter.
            if (it.listaConsulta == consulta) {
                it.copy(error = mensaje)
            } else {
                it.copy(
                    page = PageResponse(),
                    listaConsulta = null,
                    listaCargada = false,
                    error = mensaje,
                )
            }
        }
    }

    /** Exporta con el mismo filtro aplicado, nunca toda la base. */
    fun exportar(formato: ExportFormato) {
        val s = _uiState.value
        // A second export is refused while one is running, and users without the role are refused
        // too. Clearing avisoArchivo removes the notice left by the previous export.
        if (s.isExportando || !puedeExportar) return
        _uiState.update {
            it.copy(
                isExportando = true,
                avisoArchivo = null,
            )
        }
        // The request uses s.consulta() from the snapshot taken at call time, so the file matches
        // the filter applied when export was pressed.
        val accion = "exportarProveedores"
        // Set in onSuccess once send has returned, and read by onFinally. When it is true,
        // isExportando stays set until the UI calls archivoGuardado.
        var entregado = false
        // On success the file name is export_proveedores_ followed by year, month and day, an
        // underscore, then hour, minute and second, with each part after the year padded to two
        // digits. month.ordinal starts at zero, so 1 is added: ordinal 2 becomes "03". The
        // extension is pdf for PDF and xlsx for any other format.
        ejecutarOperacion(
            false,
            onSuccess = { bytes ->
                val sello = ahora().let {
                    "${it.year}${it.month.ordinal.plus(1).toString().padStart(2, '0')}${
                        it.day.toString().padStart(2, '0')
                    }_${it.hour.toString().padStart(2, '0')}${it.minute.toString().padStart(2, '0')}${
                        it.second.toString().padStart(2, '0')
                    }"
                }
                val ext = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(ArchivoProveedores(bytes, "export_proveedores_$sello.$ext", formato))
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                _uiState.update {
                    // The error notice goes in the state in every case; a plan-limit error
                    // additionally shows the dialog.
                    it.copy(avisoArchivo = AvisoArchivo.Error("Error al exportar: ${e.mensaje}"))
                }
            },
            // Si el archivo se entregó, isExportando se libera en archivoGuardado.
            onFinally = {
                if (!entregado) {
                    // Runs only when no file reached the channel, for example after an error, so
                    // the export lock is not left set.
                    _uiState.update {
                        it.copy(
                            isExportando = false,
                        )
                    }
                }
            },
            accion = accion,
        ) { repository.exportar(formato.name, s.consulta()) }
    }

    /** @param error null si se guardó; texto si la escritura falló. */
    fun archivoGuardado(nombre: String?, error: String? = null) = _uiState.update {
        // Releases the lock kept by exportar. An error takes precedence over a name: if both are
        // given the notice is Error, and if both are null no notice is shown.
        it.copy(
            isExportando = false,
            avisoArchivo = when {
                error != null -> AvisoArchivo.Error(error)
                nombre != null -> AvisoArchivo.Listo(nombre)
                else -> null
            },
        )
    }

    fun cerrarAvisoExportacion() = _uiState.update { it.copy(avisoArchivo = null) }

    internal fun avisar(mensaje: UiMessage) {
        // With no bus passed to the constructor, messages are dropped without notice.
        uiMessageBus?.emit(mensaje)
    }

    /** Abre el panel de detalle del proveedor. */
    fun seleccionar(id: Long) {
        val s = _uiState.value
        // Ignored while a form save is in flight, so the panel cannot switch away under it.
        if (s.isSubmitting) return
        // Selecting the supplier already shown in detail does nothing. The same id in another
        // mode, such as CONTACTOS, switches to DETALLE and reloads while keeping the current data.
        if (s.selectedId == id && s.panelMode == ProveedorPanelMode.DETALLE) return
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = ProveedorPanelMode.DETALLE,
            )
        }
        // conservar is true only when the id did not change, so a different supplier never briefly
        // shows the previous one's detail.
        cargarDetalle(id, conservar = s.selectedId == id)
    }

    /** Cierra el panel y libera transientes. */
    fun cerrarPanel() {
        if (_uiState.value.isSubmitting) return
        // Bumping both counters drops any detail or purchase response still in flight for the
        // panel being closed.
        detalleGeneracion++
        comprasGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = ProveedorPanelMode.NONE,
                detalle = null,
                detalleError = null,
                comprasPage = PageResponse(),
                edicionError = null,
            )
        }
    }

    fun refreshPanel() {
        val s = _uiState.value
        // With nothing selected there is nothing to refresh.
        val selectedId = s.selectedId ?: return
        when (s.panelMode) {
            ProveedorPanelMode.DETALLE,
            ProveedorPanelMode.CONTACTOS -> if (!s.isDetalleLoading) cargarDetalle(selectedId, true)
            ProveedorPanelMode.COMPRAS -> if (!s.isComprasLoading) {
                // Reloads the purchase page currently shown, not page 0.
                cargarCompras(selectedId, s.comprasPage.number)
            }
            else -> Unit
        }
    }

    /**
     * With conservar true, the current detail is kept only if it belongs to the same id; otherwise
     * it is cleared, so the panel shows the loading state instead of another supplier's data.
     */
    internal fun cargarDetalle(id: Long, conservar: Boolean) {
        detalleGeneracion += 1
        // Responses from an older load are ignored once a newer one has started.
        val ticket = detalleGeneracion
        _uiState.update { estado -> estado.copy(
            detalle = if (conservar) estado.detalle?.takeIf { it.id == id } else null,
            isDetalleLoading = true,
            detalleError = null,
        ) }
        // The plan-limit dialog is shown whatever the ticket, but the error text and the loading
        // flag are written only for the newest request.
        ejecutarOperacion(
            mostrarLoading = false,
            operacionKey = "detalleProveedor",
            onSuccess = { detalle ->
                if (ticket == detalleGeneracion) {
                    _uiState.update { it.copy(detalle = detalle) }
                }
            },
            onError = {
                if (it.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(it)
                if (ticket == detalleGeneracion) {
                    _uiState.update { estado -> estado.copy(
                        detalleError = if (it.mensaje.isBlank()) "No se pudo cargar el proveedor" else it.mensaje,
                    ) }
                }
            },
            onFinally = {
                if (ticket == detalleGeneracion) {
                    _uiState.update { it.copy(isDetalleLoading = false) }
                }
            },
        ) { repository.obtenerPorId(id) }
    }

    /**
     * Returns true when the view model handled the back press. While a save is running, back is
     * consumed without moving. DETALLE and any mode not listed return false, so the caller handles
     * back itself.
     */
    fun atras(): Boolean {
        val estado = _uiState.value
        if (estado.isSubmitting) return true
        return when (estado.panelMode) {
            ProveedorPanelMode.CONTACTOS,
            ProveedorPanelMode.COMPRAS,
            ProveedorPanelMode.EDITAR -> {
                volverADetalle()
                true
            }
            ProveedorPanelMode.COMPRA_DETALLE -> {
                volverACompras()
                true
            }
            ProveedorPanelMode.CREAR -> {
                cerrarPanel()
                true
            }
            else -> false
        }
    }

    fun volverADetalle() {
        val estado = _uiState.value
        if (estado.isSubmitting) return
        // With no selection there is no detail to go back to, so the panel closes.
        val selectedId = estado.selectedId ?: return cerrarPanel()
        _uiState.update { it.copy(
            panelMode = ProveedorPanelMode.DETALLE,
            formError = null,
            comprasError = null,
        ) }
        // Reloads only when the detail is missing or belongs to another id. Coming back from
        // EDITAR of the same supplier sends no request. formError and comprasError are cleared,
        // but detalleError is not.
        if (estado.detalle == null || estado.detalle.id != selectedId) cargarDetalle(selectedId, conservar = false)
    }

    fun abrirCrear() {
        if (!puedeCrear || _uiState.value.isSubmitting) return
        // A new create session starts with no key, so guardarCrear generates a fresh one.
        crearKey = null
        // Makes a pending detail response for the previous selection stale, so it cannot refill
        // the detail cleared below.
        detalleGeneracion += 1
        _uiState.update { it.copy(
            selectedId = null,
            panelMode = ProveedorPanelMode.CREAR,
            detalle = null,
            form = ProveedorFormState(),
            isLoadingEdicion = false,
            edicionError = null,
            formError = null,
        ) }
    }

    fun abrirEditar(id: Long) {
        if (!puedeEditar || _uiState.value.isSubmitting) return
        // The form is emptied and isLoadingEdicion stays true until the detail arrives. guardar
        // refuses to run while it is set, so an empty form cannot be submitted.
        _uiState.update { it.copy(
            selectedId = id,
            panelMode = ProveedorPanelMode.EDITAR,
            form = ProveedorFormState(),
            isLoadingEdicion = true,
            edicionError = null,
            formError = null,
        ) }
        // Shares detalleGeneracion with cargarDetalle, so whichever of the two started last wins.
        detalleGeneracion += 1
        val ticket = detalleGeneracion
        ejecutarOperacion(
            mostrarLoading = false,
            operacionKey = "editarProveedor",
            onSuccess = { detalle ->
                if (ticket == detalleGeneracion) {
                    // Success stores both the detail and the form built from it.
                    _uiState.update { it.copy(detalle = detalle, form = detalle.toFormState(), isLoadingEdicion = false) }
                }
            },
            onError = {
                if (ticket == detalleGeneracion) {
                    // There is no onFinally here, so both callbacks clear isLoadingEdicion
                    // themselves. A stale ticket leaves the flag to the newer request.
                    _uiState.update { estado -> estado.copy(isLoadingEdicion = false, edicionError = it.mensaje) }
                }
            },
        ) { repository.obtenerPorId(id) }
    }

    /**
     * Repeats the edit load for the current selection after edicionError.
     */
    fun reintentarEdicion() {
        val selectedId = _uiState.value.selectedId ?: return
        abrirEditar(selectedId)
    }

    fun updateForm(transform: ProveedorFormState.() -> ProveedorFormState) {
        // Any edit clears the form-level error. Field errors stay until the next guardar
        // recomputes them.
        _uiState.update { it.copy(form = it.form.transform(), formError = null) }
    }

    fun guardar() {
        val estado = _uiState.value
        // Nothing is sent while a save runs or while the edit form is still loading.
        if (estado.isSubmitting || estado.isLoadingEdicion) return
        // Every field error is recomputed from the current values, which overwrites the previous
        // attempt. "ana.mail" gets "Correo inválido"; a blank email passes because the field is
        // optional. coordenadaError receives bound 90 for latitude and 180 for longitude.
        val form = estado.form.copy(
            nombreError = estado.form.nombre.takeIf { it.isBlank() }?.let { "El nombre es obligatorio" },
            correoError = estado.form.correo.takeIf { it.isNotBlank() && !it.contains("@") }?.let { "Correo inválido" },
            latitudError = coordenadaError(estado.form.latitud, 90, "Latitud"),
            longitudError = coordenadaError(estado.form.longitud, 180, "Longitud"),
            diasVisitaError = validarDiasFrecuencia(estado.form.visitaFrecuencia, estado.form.diasVisita),
            diasEntregaError = validarDiasFrecuencia(estado.form.entregaFrecuencia, estado.form.diasEntrega),
        )
        // The errors are written before the validity check, so they are shown even when nothing is
        // sent.
        _uiState.update { it.copy(form = form) }
        if (!form.esValido) return
        // In EDITAR mode without a selectedId, nothing is sent.
        if (estado.panelMode == ProveedorPanelMode.EDITAR) estado.selectedId?.let { guardarEditar(it, form) }
        else guardarCrear(form)
    }

    // =====================================================================
    // Crear / editar (formulario)
    // =====================================================================

    private fun guardarCrear(form: ProveedorFormState) {
        // The key is created on the first attempt and reused on retries after a failure. Success
        // sets it back to null.
        val key = crearKey ?: Uuid.random().toString().also { crearKey = it }
        // Blank text becomes null. permiteCredito and emiteFactura are sent as true or null. The
        // limit goes through centavosADecimal only when credit is allowed and an amount exists.
        // Empty day lists become null and non-empty ones are sorted.
        val req = CrearProveedorRequest(
            nombre = form.nombre.trim(),
            razonSocial = form.razonSocial.ifBlank { null },
            nombreComercial = form.nombreComercial.ifBlank { null },
            nit = form.nit.ifBlank { null },
            telefono = form.telefono.ifBlank { null },
            telefonoSecundario = form.telefonoSecundario.ifBlank { null },
            correo = form.correo.ifBlank { null },
            direccion = form.direccion.ifBlank { null },
            latitud = form.latitud.aDecimal(),
            longitud = form.longitud.aDecimal(),
            permiteCredito = if (form.permiteCredito) true else null,
            limiteCredito = if (form.permiteCredito)
                form.limiteCreditoCents?.let(::centavosADecimal) else null,
            diasCredito = form.diasCredito.toIntOrNull(),
            diasVisita = form.diasVisita.takeIf { it.isNotEmpty() }?.sorted(),
            visitaFrecuencia = form.visitaFrecuencia.ifBlank { null },
            horaVisita = form.horaVisita.ifBlank { null },
            diasEntrega = form.diasEntrega.takeIf { it.isNotEmpty() }?.sorted(),
            entregaFrecuencia = form.entregaFrecuencia.ifBlank { null },
            horaEntrega = form.horaEntrega.ifBlank { null },
            tagsBusqueda = form.tagsBusqueda.ifBlank { null },
            observacion = form.observacion.ifBlank { null },
            emiteFactura = if (form.emiteFactura) true else null,
            regimenFiscal = form.regimenFiscal.name,
            esAgenteRetencionIva = form.agenteRetencionIvaEfectivo
        )
        // isSubmitting blocks panel changes, back navigation and a second guardar until one of the
        // callbacks clears it.
        _uiState.update { it.copy(isSubmitting = true, formError = null) }
        // Success selects the new supplier in DETALLE, loads its detail without keeping old data,
        // and reloads the current list page so the supplier appears. Failures go through
        // errorAlGuardar.
        ejecutarOperacion(
            true,
            operacionKey = "crearProveedor",
            onSuccess = { nuevo ->
                crearKey = null
                _uiState.update {
                    it.copy(
                        selectedId = nuevo.id,
                        panelMode = ProveedorPanelMode.DETALLE,
                        form = ProveedorFormState(),
                        isSubmitting = false
                    )
                }
                avisar(OverlayMessages.proveedorCreado())
                cargarDetalle(nuevo.id, false)
                // Recargar el listado para que aparezca el nuevo proveedor.
                cargar(_uiState.value.page.number)
            },
            errorPolicy = { errorAlGuardar(it, "No se pudo crear el proveedor") },
            onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
            block = { repository.crearProveedor(key, req) }
        )
    }

    /** Arma la request con los datos del formulario (campos en blanco → null) y actualiza el proveedor [id]. */
    private fun guardarEditar(id: Long, form: ProveedorFormState) {
        // Unlike create, the update request carries permiteCredito and emiteFactura as plain
        // booleans and both day lists even when empty. Switching an option off or clearing the
        // days is therefore part of the request.
        val request = ActualizarProveedorRequest(
            nombre = form.nombre.trim(),
            razonSocial = form.razonSocial.ifBlank { null },
            nombreComercial = form.nombreComercial.ifBlank { null },
            nit = form.nit.ifBlank { null },
            telefono = form.telefono.ifBlank { null },
            telefonoSecundario = form.telefonoSecundario.ifBlank { null },
            correo = form.correo.ifBlank { null },
            direccion = form.direccion.ifBlank { null },
            latitud = form.latitud.aDecimal(),
            longitud = form.longitud.aDecimal(),
            permiteCredito = form.permiteCredito,
            limiteCredito = if (form.permiteCredito) {
                // Credit on with no amount entered also sends Decimal.ZERO.
                form.limiteCreditoCents?.let { centavosADecimal(it) } ?: Decimal.ZERO
            } else {
                Decimal.ZERO
            },
            diasCredito = form.diasCredito.toIntOrNull(),
            diasVisita = form.diasVisita.sorted(),
            visitaFrecuencia = form.visitaFrecuencia.ifBlank { null },
            horaVisita = form.horaVisita.ifBlank { null },
            diasEntrega = form.diasEntrega.sorted(),
            entregaFrecuencia = form.entregaFrecuencia.ifBlank { null },
            horaEntrega = form.horaEntrega.ifBlank { null },
            tagsBusqueda = form.tagsBusqueda.ifBlank { null },
            observacion = form.observacion.ifBlank { null },
            emiteFactura = form.emiteFactura,
            regimenFiscal = form.regimenFiscal.name,
            esAgenteRetencionIva = form.agenteRetencionIvaEfectivo,
        )
        // Same submit lock as create, cleared by the callbacks below.
        _uiState.update {
            it.copy(isSubmitting = true, formError = null)
        }
        // After success the form is reset and the panel returns to DETALLE. The detail reloads
        // only if this supplier is still selected, and the current list page reloads too.
        ejecutarOperacion(
            exigeSede = true,
            nombreOperacion = "actualizarProveedor",
            onExito = {
                _uiState.update { it.copy(form = ProveedorFormState(), panelMode = ProveedorPanelMode.DETALLE, isSubmitting = false) }
                avisar(OverlayMessages.proveedorActualizado())
                if (_uiState.value.selectedId == id) cargarDetalle(id, true)
                cargar(_uiState.value.page.number)
            },
            onError = { errorAlGuardar(it, "No se pudo actualizar el proveedor") },
            onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
        ) { repository.actualizarProveedor(id, request) }
    }

    /** Sube la imagen del proveedor seleccionado tras convertirla a WebP. */
    fun subirImagenProveedor(imagen: ImagenMarcaPendiente) {
        val id = _uiState.value.selectedId ?: return
        // A second upload is refused while subiendoImagen is set, and users without edit
        // permission are refused too.
        if (!puedeEditar || _uiState.value.subiendoImagen) return
        _uiState.update { it.copy(subiendoImagen = true) }
        // WebP conversion runs on Dispatchers.Default inside the action, which keeps the encoding
        // work off the main thread. The upload uses the id captured at the start, so changing the
        // selection mid-upload still targets the original supplier; its detail reloads only if it
        // is still selected.
        ejecutarOperacion(
            operacion = "subirImagenProveedor",
            mostrarUnsaved = true,
            onExito = {
                _uiState.update { it.copy(subiendoImagen = false) }
                avisar(OverlayMessages.proveedorActualizado())
                if (_uiState.value.selectedId == id) cargarDetalle(id, conservar = true)
                cargar(_uiState.value.page.number)
            },
            onError = { e ->
                _uiState.update { it.copy(subiendoImagen = false) }
                avisar(
                    OverlayMessages.errorOperacion(
                        e.mensaje.ifBlank { "No se pudo subir la imagen" },
                    ),
                )
            },
            onFinalizar = { _uiState.update { it.copy(subiendoImagen = false) } },
            acción = {
                val webp = withContext(Dispatchers.Default) { webpImagenProveedor(imagen) }
                repository.subirImagen(id, webp)
            },
        )
    }

    /** Muestra un overlay de advertencia sobre la imagen. */
    fun avisoImagen(mensaje: String) {
        avisar(OverlayMessages.advertencia("Imagen", mensaje))
    }

    /** Guarda el error de formulario en el estado y lo muestra en overlay. */
    private fun errorAlGuardar(e: BackendException, porDefecto: String) {
        // Besides the plan-limit dialog, the message goes both into formError and into an overlay,
        // and the submit lock is released.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        val msg = e.mensaje.ifBlank { porDefecto }
        _uiState.update {
            it.copy(
                isSubmitting = false,
                formError = msg,
            )
        }
        avisar(OverlayMessages.errorOperacion(msg))
    }

    // ------------------- Eliminar proveedor -------------------

    fun abrirEliminar() {
        // Requires a loaded detail, since the dialog acts on the selected supplier.
        if (!puedeEliminar || _uiState.value.detalle == null) return
        _uiState.update {
            it.copy(
                eliminar = EliminarProveedorDialogState(),
            )
        }
    }

    fun cerrarEliminar() {
        // The dialog cannot be closed while its request is running.
        if (_uiState.value.eliminar?.isSubmitting == true) return
        _uiState.update { it.copy(eliminar = null) }
    }

    fun updateRazonEliminar(razon: String) {
        _uiState.update {
            // Typing clears both the field error and the previous request error. Nothing happens
            // if the dialog is closed.
            it.copy(eliminar = it.eliminar?.copy(razon = razon, razonError = null, error = null))
        }
    }

    fun confirmarEliminar() {
        val dialog = _uiState.value.eliminar ?: return
        if (dialog.isSubmitting) return
        val id = _uiState.value.selectedId ?: return
        // The reason is trimmed. Only spaces count as blank and set razonError without a request;
        // the trimmed text is what gets sent.
        val razon = dialog.razon.trim()
        if (razon.isBlank()) {
            _uiState.update { it.copy(eliminar = dialog.copy(razonError = "La razón es obligatoria")) }
            return
        }
        _uiState.update { it.copy(eliminar = dialog.copy(isSubmitting = true, error = null)) }
        // On success, quitarDelPanel closes the panel, the dialog closes and the current list page
        // reloads. On error or onBusy the dialog stays open with a message and can be retried.
        ejecutarOperacion(
            true,
            operacion = "eliminarProveedor",
            onSuccess = {
                quitarDelPanel()
                _uiState.update { it.copy(eliminar = null) }
                avisar(OverlayMessages.proveedorEliminado())
                cargar(_uiState.value.page.number)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                val mensaje = e.mensaje.ifBlank { "No se pudo eliminar el proveedor" }
                _uiState.update {
                    it.copy(eliminar = it.eliminar?.copy(isSubmitting = false, error = mensaje))
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            // Another operation is already running: the dialog reports it and stays open.
            onBusy = {
                _uiState.update {
                    it.copy(
                        eliminar = it.eliminar?.copy(
                            isSubmitting = false,
                            error = "Hay otra operación en curso",
                        ),
                    )
                }
            },
        ) {
            repository.eliminarProveedor(id, razon)
        }
    }

    fun abrirEliminarFisico() {
        // Requires the admin role plus the explicit permission, and a loaded detail.
        if (!puedeEliminarFisico || _uiState.value.detalle == null) return
        _uiState.update { it.copy(eliminarFisico = ConfirmacionDialogState()) }
    }

    fun cerrarEliminarFisico() {
        if (_uiState.value.eliminarFisico?.isSubmitting == true) return
        _uiState.update { it.copy(eliminarFisico = null) }
    }

    fun confirmarEliminarFisico() {
        val dialog = _uiState.value.eliminarFisico ?: return
        if (dialog.isSubmitting) return
        val id = _uiState.value.selectedId ?: return
        // There is no reason field here; the confirmation alone starts the request.
        _uiState.update { it.copy(eliminarFisico = dialog.copy(isSubmitting = true, errorMessage = null)) }
        // Handled the same way as the soft delete: success clears the panel and reloads the list,
        // while an error or busy state keeps the dialog open with errorMessage.
        ejecutarOperacion(
            true,
            trace = "eliminarProveedorFisico",
            onSuccess = {
                quitarDelPanel()
                _uiState.update { it.copy(eliminarFisico = null) }
                avisar(OverlayMessages.proveedorEliminadoFisicamente())
                cargar(_uiState.value.page.number)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update {
                    it.copy(
                        eliminarFisico = it.eliminarFisico?.copy(
                            isSubmitting = false,
                            errorMessage = e.mensaje.ifBlank { "No se pudo eliminar el proveedor" }
                        )
                    )
                }
                avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo eliminar el proveedor" }))
            },
            onBusy = {
                _uiState.update {
                    it.copy(
                        eliminarFisico = it.eliminarFisico?.copy(
                            isSubmitting = false,
                            errorMessage = "Hay otra operación en curso"
                        )
                    )
                }
            },
            request = { repository.eliminarProveedorFisico(id) }
        )
    }

    /**
     * Works like cerrarPanel but keeps detalleError and edicionError. The counter bumps drop
     * responses still in flight for the deleted supplier.
     */
    private fun quitarDelPanel() {
        detalleGeneracion++
        comprasGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                detalle = null,
                comprasPage = PageResponse(),
                panelMode = ProveedorPanelMode.NONE
            )
        }
    }

    // --- Modal de contactos ---

    fun abrirContactos() {
        val id = _uiState.value.selectedId ?: return
        _uiState.update { it.copy(panelMode = ProveedorPanelMode.CONTACTOS) }
        // The detail is reused when it already matches the selection; otherwise it loads without
        // keeping old data.
        if (_uiState.value.detalle?.id != id) cargarDetalle(id, conservar = false)
    }

    fun abrirNuevoContacto() {
        if (!puedeEditar) return
        // Each new-contact dialog starts without a key; guardarContacto creates one on the first
        // save.
        contactoKey = null
        _uiState.update { it.copy(contactoDialog = ContactoDialogState()) }
    }

    fun abrirEditarContacto(contacto: ContactoProveedorResponse) {
        if (!puedeEditar) return
        _uiState.update {
            // Editing leaves contactoKey untouched, and guardarContacto sends no key for edits.
            it.copy(contactoDialog = ContactoDialogState(contactoId = contacto.id, form = contacto.toFormState()))
        }
    }

    fun cerrarContactoDialog() {
        if (_uiState.value.contactoDialog?.isSubmitting == true) return
        _uiState.update { it.copy(contactoDialog = null) }
    }

    // ==================== Contactos ====================

    fun updateContactoForm(transform: (ContactoFormState) -> ContactoFormState) {
        // Nothing happens when no dialog is open. Any edit clears the dialog's request error.
        _uiState.update { state ->
            state.copy(
                contactoDialog = state.contactoDialog?.let { dialog ->
                    dialog.copy(form = transform(dialog.form), error = null)
                }
            )
        }
    }

    fun guardarContacto() {
        val dialog = _uiState.value.contactoDialog ?: return
        if (dialog.isSubmitting) return
        val proveedorId = _uiState.value.selectedId ?: return
        // Same rules as the supplier form: the name is required, and the email is optional but
        // must contain "@".
        val form = dialog.form.copy(
            nombreError = if (dialog.form.nombreCompleto.isBlank()) {
                "El nombre es obligatorio"
            } else {
                null
            },
            correoError = if (dialog.form.correo.isNotBlank() && !dialog.form.correo.contains("@")) {
                "Correo inválido"
            } else {
                null
            },
        )
        // The errors are written before the early return, so the dialog shows them.
        _uiState.update { state ->
            state.copy(
                contactoDialog = dialog.copy(form = form)
            )
        }
        if (!form.esValido) return

        val editandoId = dialog.contactoId
        // Solo un contacto nuevo lleva clave; se conserva la misma entre intentos
        val key = if (editandoId == null) {
            contactoKey ?: Uuid.random().toString().also { contactoKey = it }
        } else {
            null
        }

        _uiState.update { state ->
            state.copy(
                contactoDialog = state.contactoDialog?.copy(
                    isSubmitting = true,
                    error = null,
                )
            )
        }

        // The remote call and the follow-up after success are handed to GuardarContactoEnviar and
        // GuardarContactoAvisar, which get this view model, the ids and, for sending, the key and
        // validated form. The error text depends on whether an existing contact was being edited.
        ejecutarOperacion(
            background = true,
            operation = if (editandoId == null) "crearContactoProveedor" else "actualizarContactoProveedor",
            remote = { GuardarContactoEnviar(editandoId, this@ProveedorViewModel, key, proveedorId, form)() },
            onError = {
                if (it.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(it)
                }
                _uiState.update { state ->
                    state.copy(
                        contactoDialog = state.contactoDialog?.copy(
                            isSubmitting = false,
                            error = it.mensaje.ifBlank {
                                if (editandoId == null) "No se pudo crear el contacto" else "No se pudo actualizar el contacto"
                            },
                        )
                    )
                }
                avisar(OverlayMessages.errorOperacion(it.mensaje.ifBlank {
                    if (editandoId == null) "No se pudo crear el contacto" else "No se pudo actualizar el contacto"
                }))
            },
            onSuccess = {
                _uiState.update { state ->
                    state.copy(contactoDialog = state.contactoDialog?.copy(isSubmitting = false))
                }
            },
            alExito = { GuardarContactoAvisar(editandoId, this@ProveedorViewModel, proveedorId)() }
        )
    }

    // ==================== Eliminar contacto ====================

    fun pedirEliminarContacto(contactoId: Long) {
        if (!puedeEditar) return
        _uiState.update {
            it.copy(eliminarContacto = ConfirmacionDialogState(contactoId = contactoId))
        }
    }

    fun cerrarEliminarContacto() {
        if (_uiState.value.eliminarContacto?.isSubmitting == true) return
        _uiState.update { it.copy(eliminarContacto = null) }
    }

    fun confirmarEliminarContacto() {
        val dialog = _uiState.value.eliminarContacto ?: return
        if (dialog.isSubmitting) return
        val proveedorId = _uiState.value.selectedId ?: return
        // A dialog without a contactoId sends nothing.
        val contactoId = dialog.contactoId ?: return
        _uiState.update { it.copy(eliminarContacto = dialog.copy(isSubmitting = true, error = null)) }
        // On success the dialog closes, and the detail reloads with current data kept only if the
        // same supplier is still selected, which refreshes its contacts. The finally step clears
        // isSubmitting when the dialog is still open, for example after an error; after success
        // eliminarContacto is already null, so the copy does nothing.
        ejecutarOperacion(
            true,
            blockingMessage = "eliminarContactoProveedor",
            onSuccess = {
                _uiState.update { it.copy(eliminarContacto = null) }
                avisar(OverlayMessages.contactoProveedorEliminado())
                if (_uiState.value.selectedId == proveedorId) {
                    cargarDetalle(proveedorId, conservar = true)
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                _uiState.update {
                    it.copy(
                        eliminarContacto = it.eliminarContacto?.copy(
                            isSubmitting = false,
                            error = e.mensaje.ifBlank { "No se pudo eliminar el contacto" }
                        )
                    )
                }
                avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo eliminar el contacto" }))
            },
            finally = {
                _uiState.update { ui ->
                    val dialogActual = ui.eliminarContacto
                    ui.copy(eliminarContacto = dialogActual?.copy(isSubmitting = false))
                }
            }
        ) {
            repository.eliminarContacto(proveedorId, contactoId)
            // An explicit Unit makes the block's result Unit, whatever eliminarContacto returns.
            Unit
        }
    }

    /**
     * The greeting depends on the hour from ahora(): 0–11 morning, 12–17 afternoon, anything else
     * evening. Hour 18, for example, gives "Buenas noches". The company name is wrapped in
     * asterisks, which WhatsApp shows as bold.
     */
    fun mensajeWhatsApp(): String {
        val hora = ahora().hour
        val saludo = when (hora) {
            in 0..11 -> "Buenos días"
            in 12..17 -> "Buenas tardes"
            else -> "Buenas noches"
        }
        // A missing or blank company name gives the short greeting with no company.
        val empresa = sessionManager.userInfo.value?.empresa_nombre_comercial
        return if (empresa.isNullOrBlank()) {
            "Hola, $saludo."
        } else {
            "Hola, $saludo, le escribo de parte de *$empresa*."
        }
    }

    fun abrirCompras() {
        val proveedorId = _uiState.value.selectedId ?: return
        // The page and flags are reset before loading page 0, so purchases of a previously viewed
        // supplier are not shown meanwhile.
        _uiState.update {
            it.copy(
                panelMode = ProveedorPanelMode.COMPRAS,
                comprasPage = PageResponse(),
                comprasCargadas = false,
                comprasError = null,
                isComprasLoading = false
            )
        }
        cargarCompras(proveedorId, 0)
    }

    fun cargarComprasPagina(page: Int) {
        val proveedorId = _uiState.value.selectedId ?: return
        // Negative pages are ignored, and so are requests while a page is loading.
        if (page < 0 || _uiState.value.isComprasLoading) return
        cargarCompras(proveedorId, page)
    }

    private fun cargarCompras(proveedorId: Long, page: Int = 0) {
        // The counter is incremented before being read, so this request holds the newest ticket.
        // The query filters only by proveedorId and uses the fixed COMPRAS_PAGE_SIZE.
        val ticket = ++comprasGeneracion
        _uiState.update {
            it.copy(
                isComprasLoading = true,
                comprasError = null
            )
        }
        // The ticket goes to aplicarComprasPagina and limpiarCompras. The 403 text and other
        // errors are written only for the newest ticket, while the plan-limit dialog is shown
        // whatever the ticket.
        ejecutarOperacion(
            mostrarLoading = false,
            key = "comprasProveedor",
            operacion = {
                compraRepository.listarPaginado(
                    filtro = CompraFiltroConsulta(proveedorId = proveedorId),
                    page = page,
                    size = COMPRAS_PAGE_SIZE
                )
            },
            // Sólo aplica la respuesta de la última carga pedida.
            onExito = { res -> aplicarComprasPagina(ticket, res) },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                if (ticket == comprasGeneracion) {
                    _uiState.update {
                        it.copy(
                            comprasError = if (e.statusCode == 403) {
                                "No tienes permiso para ver las compras."
                            } else e.mensaje.ifBlank { "No se pudieron cargar las compras" }
                        )
                    }
                }
            },
            onFinally = { limpiarCompras(ticket) }
        )
    }

    fun abrirCompraDetalle(compraId: Long) {
        // Users without purchase-view permission stay in the list.
        if (!puedeVerCompras) return
        _uiState.update {
            it.copy(
                selectedCompraId = compraId,
                panelMode = ProveedorPanelMode.COMPRA_DETALLE
            )
        }
    }

    fun volverACompras() {
        // comprasPage is kept, so going back shows the same page without a reload.
        _uiState.update {
            it.copy(
                panelMode = ProveedorPanelMode.COMPRAS,
                selectedCompraId = null
            )
        }
    }

    companion object {
        /**
         * The purchases list uses this fixed size; it does not come from the stored list
         * preferences.
         */
        const val COMPRAS_PAGE_SIZE = 20
    }
}
