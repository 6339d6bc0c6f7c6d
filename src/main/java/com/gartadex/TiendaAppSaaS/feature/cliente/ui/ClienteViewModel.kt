/*
 * Drives the customer screen from one MutableStateFlow of ClienteUiState. Each public method turns
 * a user action into a state copy and, where data is needed, a repository call through
 * ejecutarOperacion whose callbacks write the result back. Two generation counters, one for the
 * list and one shared by detail, edit and credit loads, let late responses be dropped once a newer
 * request or panel change has bumped them. Create and credit assignment keep a random key across
 * retries of the same attempt. Exported files leave through a buffered channel, and the screen
 * reports the outcome back with archivoGuardado.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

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
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.ActualizarClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AjustarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AsignarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.BloquearCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.CrearClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.ReactivarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClienteSection
import com.gartadex.TiendaAppSaaS.feature.cliente.model.TipoCliente
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.domain.SegmentoUbicacionRepository
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.coordenadaError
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
import kotlinx.datetime.LocalDateTime

const val MAX_MOTIVO_CREDITO = 300

/**
 * Whole-string pattern: an optional minus, digits, then an optional dot with digits. "-90" and
 * "14.6" pass, while "+3", "14." and "1e5" do not.
 */
private val COORDENADA = Regex("-?\\d+(\\.\\d+)?")

const val MAX_OBSERVACION = 500

/**
 * Returns null for text that does not match COORDENADA after trimming. The text overload below
 * needs its own JVM name because both compile to a static aDecimal(String) in the same file class.
 */
internal fun String.aDecimal(): Decimal? =
    trim().takeIf { it.matches(COORDENADA) }?.let { Decimal(it) }

/** Convierte el texto de una coordenada en [Decimal]; vacío = sin valor. */
@JvmName("aDecimalTexto")
internal fun aDecimal(texto: String): Decimal? =
    texto.trim().takeIf { it.isNotEmpty() }?.let { Decimal(it) }

/**
 * preferencias and uiMessageBus may be null; the page size then falls back to the list default and
 * overlay messages are dropped. ahora is the clock read for export file names and the WhatsApp
 * greeting.
 */
class ClienteViewModel(
    private val repository: ClienteRepository,
    private val segmentoRepository: SegmentoUbicacionRepository,
    private val sessionManager: SessionManager,
    private val preferencias: PreferenciasListado? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {
    /**
     * The page size starts from the saved preference for the clients list, or from its default
     * when there is none.
     */
    private val _uiState = MutableStateFlow(
        ClienteUiState(
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.CLIENTES)
                ?: ListadoPaginado.CLIENTES.porDefecto
        )
    )

    val uiState: StateFlow<ClienteUiState> = _uiState.asStateFlow()

    // Canal de un solo disparo para los archivos exportados.
    private val exportaciones = Channel<ArchivoClientes>(Channel.BUFFERED)

    /**
     * receiveAsFlow hands each file to a single collector. The buffered channel keeps files sent
     * before the screen starts collecting.
     */
    val archivoExportado: Flow<ArchivoClientes> = exportaciones.receiveAsFlow()

    /**
     * Guards cargarSiEsNecesario so the initial load runs once per view model instance.
     */
    private var cargaInicialEjecutada = false

    /**
     * Each of these getters asks the session on every read, so permission changes apply without
     * recreating the view model.
     */
    val puedeVer get() = sessionManager.hasPermission(AppPermission.CLIENTES_VER)

    val puedeCrear get() = sessionManager.hasPermission(AppPermission.CLIENTES_CREAR)

    val puedeEditar get() = sessionManager.hasPermission(AppPermission.CLIENTES_EDITAR)

    val puedeDesactivar get() = sessionManager.hasPermission(AppPermission.CLIENTES_DESACTIVAR)

    val puedeEliminar get() = sessionManager.hasPermission(AppPermission.CLIENTES_ELIMINAR)

    val puedeVerCredito get() = sessionManager.hasPermission(AppPermission.CLIENTES_VER_CREDITO)

    val puedeEditarCredito get() = sessionManager.hasPermission(AppPermission.CLIENTES_EDITAR_CREDITO)

    /**
     * Export is gated by role rather than by a permission.
     */
    val puedeExportar get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    /** Carga la lista y el combo de segmentos solo la primera vez; sin permiso marca `sinPermiso`. */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        // The flag is set before the permission check, so a user denied once is not checked again
        // on later calls.
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        cargar(page = 0)
        cargarSegmentos()
    }

    fun cambiarPageSize(nuevo: Int) {
        // Choosing the current size is a no-op, avoiding a redundant reload.
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // Saving runs in its own coroutine and does nothing when preferencias is null. The reload
        // below does not wait for it.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.CLIENTES, nuevo) }
        // Restarts at page 0 because the old page index may lie past the end once pages get
        // bigger.
        cargar(page = 0)
    }

    // Contadores de generación para descartar respuestas viejas de lista y detalle.
    private var listaGeneracion = 0

    /**
     * Shared by detail, edit-form and credit loads. It is bumped by each new detail or edit load,
     * by closing the panel, by opening create and by a deletion, and any bump makes pending
     * responses of all three kinds be ignored.
     */
    private var detalleGeneracion = 0

    /**
     * Only records the typed text; nothing loads until buscar.
     */
    fun updateBusqueda(texto: String) = _uiState.update { it.copy(busqueda = texto) }

    fun buscar() {
        val texto = _uiState.value.busqueda.trim()
        // Compares the trimmed text to the applied search. Typing "ana " after applying "ana"
        // therefore returns here, and the field keeps its trailing space.
        if (texto == _uiState.value.busquedaAplicada) return
        // Writes the trimmed text back to the field too, so the field shows exactly what was
        // searched.
        _uiState.update { it.copy(busquedaAplicada = texto, busqueda = texto) }
        cargar(page = 0)
    }

    fun limpiarBusqueda() {
        val estado = _uiState.value
        if (estado.busqueda.isEmpty() && estado.busquedaAplicada.isEmpty()) return
        // Reloads only if a search had been applied. Clearing text that was never submitted just
        // empties the field.
        val habiaAplicada = estado.busquedaAplicada.isNotEmpty()
        _uiState.update { it.copy(busqueda = "", busquedaAplicada = "") }
        if (habiaAplicada) cargar(page = 0)
    }

    // --- Filtro avanzado (patrón, borrador / commit / quitar) ---

    /** Carga el combo de segmentos para el filtro y el formulario. */
    private fun cargarSegmentos() {
        // Failures are swallowed, leaving segmentosDisponibles empty. abrirFiltroAvanzado tries
        // again whenever the list is empty, and meanwhile nombreSegmento falls back to a numbered
        // zone label.
        ejecutarOperacion(
            false,
            vistaOrigen = "segmentosFiltro",
            operacion = { segmentoRepository.listarCombo() },
            alExito = { lista -> _uiState.update { it.copy(segmentosDisponibles = lista) } },
            alErrorBackend = { },
        )
    }

    fun abrirFiltroAvanzado() {
        // The draft is rebuilt from the applied values on every opening. Edits abandoned through
        // cerrarFiltroAvanzado are therefore lost, and quitarFiltro never has to touch the draft.
        _uiState.update {
            it.copy(
                filtroAvanzadoAbierto = true,
                filtroDraft = ClienteFiltroDraft(
                    soloActivos = it.filtroSoloActivos,
                    permiteCredito = it.filtroPermiteCredito,
                    soloConDeuda = it.filtroSoloConDeuda,
                    segmentoUbicacionId = it.filtroSegmentoUbicacionId,
                    orden = it.orden,
                    ascendente = it.ascendente,
                ),
            )
        }
        // Por si aún no se cargó el combo (p.ej. si se abre el filtro antes de la carga inicial).
        if (_uiState.value.segmentosDisponibles.isEmpty()) cargarSegmentos()
    }

    /**
     * Closes without applying; the applied filters and the list stay as they were.
     */
    fun cerrarFiltroAvanzado() = _uiState.update { it.copy(filtroAvanzadoAbierto = false) }

    fun updateFiltroDraft(draft: ClienteFiltroDraft) =
        _uiState.update { it.copy(filtroDraft = draft) }

    fun aplicarFiltroAvanzado() {
        // Reads the draft before the update, then copies every draft field into the applied ones
        // in one step.
        val d = _uiState.value.filtroDraft
        _uiState.update {
            it.copy(
                filtroSoloActivos = d.soloActivos,
                filtroPermiteCredito = d.permiteCredito,
                filtroSoloConDeuda = d.soloConDeuda,
                filtroSegmentoUbicacionId = d.segmentoUbicacionId,
                orden = d.orden,
                ascendente = d.ascendente,
                filtroAvanzadoAbierto = false,
            )
        }
        // Any change of filters restarts from page 0, since the old page index may not exist under
        // the new query.
        cargar(page = 0)
    }

    fun limpiarFiltroAvanzado() {
        // Resets draft and applied values together, with ascendente back to true as in a fresh
        // state, then reloads from page 0.
        _uiState.update {
            it.copy(
                filtroDraft = ClienteFiltroDraft(),
                filtroSoloActivos = null,
                filtroPermiteCredito = null,
                filtroSoloConDeuda = null,
                filtroSegmentoUbicacionId = null,
                orden = null,
                ascendente = true,
                filtroAvanzadoAbierto = false,
            )
        }
        cargar(page = 0)
    }

    fun quitarFiltro(campo: ClienteFiltroCampo) {
        _uiState.update {
            when (campo) {
                ClienteFiltroCampo.ESTADO -> it.copy(filtroSoloActivos = null)
                ClienteFiltroCampo.CREDITO -> it.copy(filtroPermiteCredito = null)
                ClienteFiltroCampo.SALDO -> it.copy(filtroSoloConDeuda = null)
                ClienteFiltroCampo.SEGMENTO -> it.copy(filtroSegmentoUbicacionId = null)
                // Removing the order chip also restores ascending, so a sort field chosen later
                // starts ascending.
                ClienteFiltroCampo.ORDEN -> it.copy(orden = null, ascendente = true)
            }
        }
        cargar(page = 0)
    }

    fun cargarPagina(page: Int) {
        // Negative pages are ignored; there is no upper bound check here.
        if (page < 0) return
        cargar(page)
    }

    fun refresh() {
        // Skipped while a load is running. Otherwise it reloads the page number reported by the
        // last loaded response.
        if (!puedeVer || _uiState.value.isLoading) return
        cargar(page = _uiState.value.page.number)
    }

    /**
     * Every list load goes through here. A newer call makes older ones harmless, because each
     * callback compares its captured generation with listaGeneracion.
     */
    private fun cargar(page: Int) {
        listaGeneracion++
        val generacion = listaGeneracion
        val estado = _uiState.value
        // The query and page size are captured before the call. The response is then tagged with
        // what was actually requested, even if the user changes filters meanwhile.
        val consulta = estado.consulta() to estado.pageSize
        // Clears the previous error but keeps the current page on screen while loading.
        _uiState.update { it.copy(isLoading = true, error = null) }

        // finalizar clears isLoading only for the latest request, so a stale completion cannot
        // hide the spinner of a newer one.
        ejecutarOperacion(
            false,
            vistaOrigen = "listarClientes",
            operacion = { repository.listarPaginado(consulta.first, page, consulta.second) },
            finalizar = {
                if (listaGeneracion == generacion) _uiState.update { it.copy(isLoading = false) }
            },
            alExito = { resultado ->
                if (listaGeneracion != generacion) return@ejecutarOperacion
                _uiState.update {
                    // Stores the request pair in listaConsulta; manejarErrorLista compares against
                    // it on a later failure.
                    it.copy(page = resultado, listaConsulta = consulta, listaCargada = true, error = null)
                }
            },
            alErrorBackend = { e ->
                if (listaGeneracion == generacion) manejarErrorLista(e, consulta)
            },
        )
    }

    private fun manejarErrorLista(e: BackendException, consulta: Pair<ClienteFiltroConsulta, Int>) {
        // A plan-limit error opens the dialog and still falls through to set the list error
        // message. This branch comes first, so a 403 carrying this code does not set
        // permisoDenegado.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            // A 403 switches the screen to the no-permission state and skips the error message.
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        val mensaje = e.mensaje.ifBlank { "No se pudo cargar la lista" }
        _uiState.update {
            // Conserva la lista previa si la consulta mostrada no cambió; si cambió, la vacía.
            if (it.listaConsulta == consulta) it.copy(error = mensaje)
            else it.copy(
                page = PageResponse(),
                listaConsulta = null,
                listaCargada = false,
                error = mensaje,
            )
        }
    }

    /**
     * Exporta la lista en [formato] con los mismos filtros vigentes ([ClienteFiltroConsulta]).
     * No guarda nada aquí: emite el archivo por [archivoExportado] para que la pantalla lo persista.
     */
    fun exportar(formato: ExportFormato) {
        val estado = _uiState.value
        // Ignored while an export is running or for users outside the allowed roles.
        if (estado.isExportando || !puedeExportar) return
        // Once the file is sent, isExportando stays true until the screen calls archivoGuardado.
        // finalizar clears it only when nothing was delivered.
        var entregado = false
        // Clears any earlier notice so a new result is not confused with an old one.
        _uiState.update { it.copy(isExportando = true, aviso = null) }
        // The export uses the same consulta as the list, built from the state read at the start.
        ejecutarOperacion(
            false,
            vistaOrigen = "exportarClientes",
            operacion = { repository.exportar(formato.name, estado.consulta()) },
            finalizar = {
                if (!entregado) _uiState.update { it.copy(isExportando = false) }
            },
            alExito = { bytes ->
                val ahoraTs = ahora()
                val ts = "${ahoraTs.year}${(ahoraTs.month.ordinal + 1).dosDigitos()}" +
                    "${ahoraTs.day.dosDigitos()}_${ahoraTs.hour.dosDigitos()}" +
                    "${ahoraTs.minute.dosDigitos()}${ahoraTs.second.dosDigitos()}"
                val ext = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(ArchivoClientes(bytes, "export_clientes_$ts.$ext", formato))
                entregado = true
            },
            alErrorBackend = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update {
                    // A failed export shows an error notice; plan-limit failures also open the
                    // dialog.
                    it.copy(aviso = AvisoArchivo.Error("Error al exportar: ${e.mensaje}"))
                }
            },
        )
    }

    /**
     * Left-pads to two digits, so 7 gives "07". The export name uses the year, the month (0-based
     * ordinal plus 1) and the day, then an underscore and the hour, minute and second. It ends in
     * pdf for PDF and xlsx for any other format.
     */
    private fun Int.dosDigitos(): String = toString().padStart(2, '0')

    /** Llamado por la Screen tras guardar/compartir el archivo (o si el usuario cancela). */
    fun archivoGuardado(nombre: String?, error: String? = null) {
        // An error wins over a name, and both null, as on cancel, clears the notice. In every case
        // isExportando, which exportar leaves set after delivery, is cleared.
        _uiState.update {
            it.copy(
                isExportando = false,
                aviso = when {
                    error != null -> AvisoArchivo.Error(error)
                    nombre != null -> AvisoArchivo.Listo(nombre)
                    else -> null
                },
            )
        }
    }

    fun cerrarAvisoExportacion() = _uiState.update { it.copy(aviso = null) }

    // --- Mensajes flotantes ---

    private fun avisar(mensaje: UiMessage) {
        // Without a bus the message is dropped.
        uiMessageBus?.emit(mensaje)
    }

    // --- Navegación y selección ---

    fun seleccionar(id: Long) {
        val estado = _uiState.value
        // Selection is frozen while a client or credit save is in flight, so the panel cannot
        // switch away from the operation it shows.
        if (estado.isSubmitting || estado.isSubmittingCredito) return
        // Re-selecting the client already shown in detail does nothing.
        if (estado.selectedId == id && estado.panelMode == ClientePanelMode.DETALLE) return
        _uiState.update { it.copy(selectedId = id, panelMode = ClientePanelMode.DETALLE) }
        // When the same client is selected from another mode, such as EDITAR, the current detail
        // stays visible during the reload.
        cargarDetalle(id, preservarVisible = estado.selectedId == id)
    }

    fun cerrarPanel() {
        val estado = _uiState.value
        if (estado.isSubmitting || estado.isSubmittingCredito) return
        // Bumping the generation makes pending detail, edit and credit responses drop instead of
        // refilling the closed panel.
        detalleGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = ClientePanelMode.NONE,
                detalle = null,
                detalleError = null,
                formError = null,
                credito = null,
                creditoOperacionError = null,
                hubClienteId = null,
                hubDesdeOtroModulo = false,
            )
        }
    }

    fun refreshDetalle() {
        val estado = _uiState.value
        val id = estado.selectedId ?: return
        // Only the detail and credit modes have something to refresh, and a load already running
        // is not duplicated.
        when (estado.panelMode) {
            ClientePanelMode.DETALLE -> if (!estado.isDetalleLoading) cargarDetalle(id, preservarVisible = true)
            ClientePanelMode.CREDITO -> if (!estado.isCreditoLoading) cargarCredito(id)
            else -> Unit
        }
    }

    private fun cargarDetalle(id: Long, preservarVisible: Boolean) {
        detalleGeneracion++
        val generacion = detalleGeneracion
        _uiState.update {
            // Keeps the shown detail only when asked and when it belongs to the same id. Otherwise
            // it is cleared, so another client's data never appears under the new selection.
            it.copy(
                detalle = if (preservarVisible && it.detalle?.id == id) it.detalle else null,
                isDetalleLoading = true,
                detalleError = null,
            )
        }

        // Only the response matching the latest generation touches detalle, isDetalleLoading or
        // detalleError. The plan-limit dialog is opened regardless of generation.
        ejecutarOperacion(
            false,
            vistaOrigen = "detalleCliente",
            operacion = { repository.obtenerPorId(id) },
            finalizar = {
                if (detalleGeneracion == generacion) _uiState.update { it.copy(isDetalleLoading = false) }
            },
            alExito = { detalle ->
                if (detalleGeneracion != generacion) return@ejecutarOperacion
                _uiState.update { it.copy(detalle = detalle) }
            },
            alErrorBackend = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                if (detalleGeneracion == generacion) {
                    val mensaje = e.mensaje.ifBlank { "No se pudo cargar el cliente" }
                    _uiState.update { it.copy(detalleError = mensaje) }
                }
            },
        )
    }

    /**
     * Regresa un nivel en la navegación interna del módulo (crédito/edición → perfil, o
     * crear → lista). `true` = consumió el back; `false` = ya está en la raíz (deja que el
     * sistema cierre el detalle/app).
     */
    fun atras(): Boolean {
        val estado = _uiState.value
        // While saving, back is consumed and does nothing, so the system cannot close the panel
        // mid-operation.
        if (estado.isSubmitting || estado.isSubmittingCredito) return true
        // EDITAR and CREDITO step back to the detail and CREAR closes the panel. DETALLE and NONE
        // return false, leaving back to the system.
        return when (estado.panelMode) {
            ClientePanelMode.EDITAR, ClientePanelMode.CREDITO -> {
                volverADetalle(); true
            }
            ClientePanelMode.CREAR -> {
                cerrarPanel(); true
            }
            else -> false
        }
    }

    fun volverADetalle() {
        val estado = _uiState.value
        if (estado.isSubmitting || estado.isSubmittingCredito) return
        // With no selection, as in create mode, going back means closing the panel.
        val id = estado.selectedId ?: return cerrarPanel()
        _uiState.update {
            it.copy(panelMode = ClientePanelMode.DETALLE, formError = null, creditoOperacionError = null)
        }
        // Reloads only if the detail held is missing or belongs to another client; otherwise it is
        // reused as is.
        if (estado.detalle?.id != id) cargarDetalle(id, preservarVisible = false)
    }

    // --- CRUD: crear / editar / desactivar / activar ---

    fun abrirCrear() {
        if (!puedeCrear || _uiState.value.isSubmitting) return
        crearKey = null // un formulario nuevo debe ser una operación nueva, no un reintento
        // No client is selected in create mode, so pending detail, edit and credit responses are
        // invalidated.
        detalleGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = ClientePanelMode.CREAR,
                detalle = null,
                form = ClienteFormState(),
                isLoadingEdicion = false,
                edicionError = null,
                formError = null,
            )
        }
    }

    fun abrirEditar(id: Long) {
        if (!puedeEditar || _uiState.value.isSubmitting) return
        // The form is emptied first so the previous client's values never show while this one
        // loads.
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = ClientePanelMode.EDITAR,
                form = ClienteFormState(),
                isLoadingEdicion = true,
                edicionError = null,
                formError = null,
            )
        }
        // Uses the detail generation, so closing the panel or selecting another client before the
        // response arrives discards it.
        detalleGeneracion++
        val generacion = detalleGeneracion
        ejecutarOperacion(
            false,
            vistaOrigen = "editarCliente",
            operacion = { repository.obtenerPorId(id) },
            alExito = { detalle ->
                if (detalleGeneracion != generacion) return@ejecutarOperacion
                _uiState.update {
                    // Mirrors toFormState field by field, except that the segment name and colour
                    // keep the ClienteFormState defaults.
                    it.copy(
                        isLoadingEdicion = false,
                        form = ClienteFormState(
                            nombres = detalle.nombres,
                            apellidos = detalle.apellidos.orEmpty(),
                            nombreNegocio = detalle.nombreNegocio.orEmpty(),
                            tipoCliente = TipoCliente.from(detalle.tipoCliente),
                            nit = detalle.nit.orEmpty(),
                            cui = detalle.cui.orEmpty(),
                            telefono = detalle.telefono.orEmpty(),
                            correo = detalle.correo.orEmpty(),
                            direccion = detalle.direccion.orEmpty(),
                            latitud = detalle.latitud?.toString().orEmpty(),
                            longitud = detalle.longitud?.toString().orEmpty(),
                            observacion = detalle.observacion.orEmpty(),
                            segmentoUbicacionId = detalle.segmentoUbicacionId,
                        ),
                    )
                }
            },
            alErrorBackend = { e ->
                if (detalleGeneracion != generacion) return@ejecutarOperacion
                _uiState.update {
                    // The panel stays in EDITAR with the error, from where reintentarEdicion can
                    // retry.
                    it.copy(
                        isLoadingEdicion = false,
                        edicionError = e.mensaje.ifBlank { "No se pudo cargar el cliente a editar" },
                    )
                }
            },
        )
    }

    /** Reintento de red tras un fallo al cargar el formulario de edición. */
    fun reintentarEdicion() {
        val id = _uiState.value.selectedId ?: return
        // Leaves EDITAR before calling abrirEditar again, which bumps the generation and fetches
        // the client anew.
        _uiState.update { it.copy(panelMode = ClientePanelMode.DETALLE) }
        abrirEditar(id)
    }

    /**
     * Any edit clears the form-level error from the last failed save.
     */
    fun updateForm(transform: (ClienteFormState) -> ClienteFormState) =
        _uiState.update { it.copy(form = transform(it.form), formError = null) }

    fun guardar() {
        val s = _uiState.value
        // No save while one is in flight or while the edit form is still loading.
        if (s.isSubmitting || s.isLoadingEdicion) return
        // Field errors are recomputed on every attempt, so fields the user has fixed lose their
        // message. A blank name fails, and an email fails only when non-blank without "@": "ana"
        // fails and "" passes. Coordinates are checked by coordenadaError against 90 and 180.
        val validado = s.form.copy(
            nombresError = if (s.form.nombres.isBlank()) "El nombre es obligatorio" else null,
            correoError = if (s.form.correo.isNotBlank() && !s.form.correo.contains("@")) "Correo inválido" else null,
            latitudError = coordenadaError(s.form.latitud, 90, "Latitud"),
            longitudError = coordenadaError(s.form.longitud, 180, "Longitud"),
        )
        // Errors are written to state before the validity check, so the UI shows them even when
        // saving stops here.
        _uiState.update { it.copy(form = validado) }
        if (!validado.esValido) return

        // EDITAR updates the selected client; every other mode creates a new one.
        if (s.panelMode == ClientePanelMode.EDITAR) {
            val id = s.selectedId ?: return
            guardarEditar(id, validado)
        } else {
            guardarCrear(validado)
        }
    }

    /**
     * Key of the current create attempt. It is kept across failed retries so the backend sees the
     * same creation, and cleared on success and whenever a new form opens.
     */
    private var crearKey: String? = null

    @OptIn(ExperimentalUuidApi::class)
    private fun guardarCrear(form: ClienteFormState) {
        val key = crearKey ?: Uuid.random().toString().also { crearKey = it }
        // Blank optional fields become null, and only nombres is trimmed. The create request
        // carries no tipoCliente.
        val request = CrearClienteRequest(
            nombres = form.nombres.trim(),
            apellidos = form.apellidos.ifBlank { null },
            nombreNegocio = form.nombreNegocio.ifBlank { null },
            nit = form.nit.ifBlank { null },
            cui = form.cui.ifBlank { null },
            telefono = form.telefono.ifBlank { null },
            correo = form.correo.ifBlank { null },
            direccion = form.direccion.ifBlank { null },
            latitud = aDecimal(form.latitud),
            longitud = aDecimal(form.longitud),
            observacion = form.observacion.ifBlank { null },
            segmentoUbicacionId = form.segmentoUbicacionId,
        )
        _uiState.update { it.copy(isSubmitting = true, formError = null) }

        // alOcupado only rolls back isSubmitting; the form and crearKey stay for the next try.
        ejecutarOperacion(
            true,
            vistaOrigen = "crearCliente",
            operacion = { repository.crearCliente(key, request) },
            alOcupado = { _uiState.update { it.copy(isSubmitting = false) } },
            alExito = { nuevo ->
                crearKey = null
                _uiState.update {
                    // On success the key is cleared, the form is emptied and the panel moves to
                    // the new client's detail. That detail is then loaded, together with the
                    // current list page.
                    it.copy(
                        form = ClienteFormState(),
                        selectedId = nuevo.id,
                        panelMode = ClientePanelMode.DETALLE,
                        isSubmitting = false,
                    )
                }
                avisar(OverlayMessages.clienteCreado())
                cargarDetalle(nuevo.id, preservarVisible = false)
                cargar(page = _uiState.value.page.number)
            },
            alErrorBackend = { e -> errorAlGuardar(e, "No se pudo crear el cliente") },
        )
    }

    private fun guardarEditar(id: Long, form: ClienteFormState) {
        // Same mapping as create, plus tipoCliente from the form.
        val request = ActualizarClienteRequest(
            nombres = form.nombres.trim(),
            apellidos = form.apellidos.ifBlank { null },
            nombreNegocio = form.nombreNegocio.ifBlank { null },
            tipoCliente = form.tipoCliente.value,
            nit = form.nit.ifBlank { null },
            cui = form.cui.ifBlank { null },
            telefono = form.telefono.ifBlank { null },
            correo = form.correo.ifBlank { null },
            direccion = form.direccion.ifBlank { null },
            latitud = aDecimal(form.latitud),
            longitud = aDecimal(form.longitud),
            observacion = form.observacion.ifBlank { null },
            segmentoUbicacionId = form.segmentoUbicacionId,
        )
        _uiState.update { it.copy(isSubmitting = true, formError = null) }

        // After success the panel returns to detail. The detail reloads only if the same client is
        // still selected, and the current list page always reloads.
        ejecutarOperacion(
            true,
            vistaOrigen = "actualizarCliente",
            operacion = { repository.actualizarCliente(id, request) },
            alOcupado = { _uiState.update { it.copy(isSubmitting = false) } },
            alExito = {
                _uiState.update { it.copy(panelMode = ClientePanelMode.DETALLE, isSubmitting = false) }
                avisar(OverlayMessages.clienteActualizado())
                val seguiAbierto = _uiState.value.selectedId == id
                if (seguiAbierto) cargarDetalle(id, preservarVisible = true)
                cargar(page = _uiState.value.page.number)
            },
            alErrorBackend = { e -> errorAlGuardar(e, "No se pudo actualizar el cliente") },
        )
    }

    /**
     * Shared failure path of create and edit: plan-limit errors open the dialog. The message, or
     * the given default when it is blank, goes both to formError and to an overlay. crearKey is
     * left as is, so a retry reuses it.
     */
    private fun errorAlGuardar(e: BackendException, porDefecto: String) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        val mensaje = e.mensaje.ifBlank { porDefecto }
        _uiState.update { it.copy(isSubmitting = false, formError = mensaje) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    // --- Crédito ---

    fun abrirCredito() {
        val id = _uiState.value.selectedId ?: return
        // Needs a selected client and the credit view permission.
        if (!puedeVerCredito) return
        asignarKey = null // cierre/reapertura del panel = intento nuevo (nunca deja una clave a medio usar)
        // Previous credit data, form and errors are cleared so nothing from the last opening shows
        // while loading.
        _uiState.update {
            it.copy(
                panelMode = ClientePanelMode.CREDITO,
                credito = null,
                creditoError = null,
                creditoForm = ClienteCreditoFormState(),
                creditoOperacionError = null,
            )
        }
        cargarCredito(id)
    }

    private fun cargarCredito(id: Long) {
        // Reads the detail generation without bumping it. The credit load is therefore dropped by
        // panel changes but does not cancel a detail load running beside it.
        val generacion = detalleGeneracion
        _uiState.update { it.copy(isCreditoLoading = true, creditoError = null) }
        ejecutarOperacion(
            false,
            vistaOrigen = "creditoCliente",
            operacion = { repository.obtenerCredito(id) },
            finalizar = {
                if (detalleGeneracion == generacion) _uiState.update { it.copy(isCreditoLoading = false) }
            },
            alExito = { credito ->
                if (detalleGeneracion != generacion) return@ejecutarOperacion
                _uiState.update { it.copy(credito = credito) }
            },
            alErrorBackend = { e ->
                if (detalleGeneracion != generacion) return@ejecutarOperacion
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update { it.copy(creditoError = e.mensaje.ifBlank { "No se pudo cargar el crédito" }) }
            },
        )
    }

    /**
     * Any edit clears the error of the last credit operation.
     */
    fun updateCreditoForm(transform: (ClienteCreditoFormState) -> ClienteCreditoFormState) =
        _uiState.update { it.copy(creditoForm = transform(it.creditoForm), creditoOperacionError = null) }

    /**
     * monto is in centavos: null or 0 fails, and any other value passes here. Both fields are
     * checked at once so both messages can show together.
     */
    private fun validarMonto(form: ClienteCreditoFormState): ClienteCreditoFormState = form.copy(
        montoError = if (form.monto == null || form.monto == 0L) "El monto es obligatorio" else null,
        motivoError = if (form.motivo.isBlank()) "El motivo es obligatorio" else null,
    )

    private var asignarKey: String? = null

    @OptIn(ExperimentalUuidApi::class)
    fun asignarCredito() {
        // Validation results are written to state before returning, so the form shows them.
        val form = validarMonto(_uiState.value.creditoForm)
        _uiState.update { it.copy(creditoForm = form) }
        if (form.montoError != null || form.motivoError != null) return
        // La clave se crea UNA vez por intento (apertura del panel) y se reutiliza en cada
        // reintento, para que el backend lo trate como el mismo movimiento lógico.
        // Nunca se genera dentro de `operacion`.
        val key = asignarKey ?: Uuid.random().toString().also { asignarKey = it }
        // The !! relies on validarMonto having rejected a null monto. The amount is converted from
        // centavos to Decimal before sending.
        operacionCredito(
            vistaOrigen = "asignarCredito",
            mensajeExito = OverlayMessages.creditoAsignado(),
            mensajeErrorPorDefecto = "No se pudo asignar el crédito",
        ) { id ->
            repository.asignarCredito(
                key,
                id,
                AsignarCreditoRequest(centavosADecimal(form.monto!!), form.motivo.trim()),
            )
        }
    }

    fun ajustarCredito() {
        val form = validarMonto(_uiState.value.creditoForm)
        _uiState.update { it.copy(creditoForm = form) }
        if (form.montoError != null || form.motivoError != null) return
        // Unlike assignment, adjustment sends no key and carries tipoAjuste from the form.
        operacionCredito(
            vistaOrigen = "ajustarCredito",
            mensajeExito = OverlayMessages.creditoAjustado(),
            mensajeErrorPorDefecto = "No se pudo ajustar el crédito",
        ) { id ->
            repository.ajustarCredito(id, AjustarCreditoRequest(form.tipoAjuste, centavosADecimal(form.monto!!), form.motivo.trim()))
        }
    }

    fun bloquearCredito() {
        val form = _uiState.value.creditoForm
        // Blocking checks only motivoBloqueo, a field separate from the motivo used by the other
        // credit actions.
        val conError = form.copy(motivoBloqueoError = if (form.motivoBloqueo.isBlank()) "El motivo es obligatorio" else null)
        _uiState.update { it.copy(creditoForm = conError) }
        if (conError.motivoBloqueoError != null) return
        operacionCredito(
            vistaOrigen = "bloquearCredito",
            mensajeExito = OverlayMessages.creditoBloqueado(),
            mensajeErrorPorDefecto = "No se pudo bloquear el crédito",
        ) { id -> repository.bloquearCredito(id, BloquearCreditoRequest(conError.motivoBloqueo.trim())) }
    }

    fun reactivarCredito() {
        val form = _uiState.value.creditoForm
        // Reactivation needs only motivo, and any amount error left from a previous attempt is
        // cleared.
        val conError = form.copy(
            montoError = null,
            motivoError = if (form.motivo.isBlank()) "El motivo es obligatorio" else null,
        )
        _uiState.update { it.copy(creditoForm = conError) }
        if (conError.motivoError != null) return
        // A missing or non-positive new limit is sent as null, so 0 gives null; a positive value
        // is converted from centavos.
        operacionCredito(
            vistaOrigen = "reactivarCredito",
            mensajeExito = OverlayMessages.creditoReactivado(),
            mensajeErrorPorDefecto = "No se pudo reactivar el crédito",
        ) { id ->
            val nuevoLimite = conError.nuevoLimiteReactivar?.takeIf { it > 0 }?.let { centavosADecimal(it) }
            repository.reactivarCredito(id, ReactivarCreditoRequest(nuevoLimite, conError.motivo.trim()))
        }
    }

    /**
     * Common path of the four credit actions; operacion receives the client id.
     */
    private fun operacionCredito(
        vistaOrigen: String,
        mensajeExito: UiMessage,
        mensajeErrorPorDefecto: String,
        operacion: suspend (Long) -> Unit,
    ) {
        val estado = _uiState.value
        // A second tap while a credit operation runs is ignored.
        if (estado.isSubmittingCredito) return
        // The id is read once here, so the operation targets that client even if the selection
        // changes before it finishes.
        val id = estado.selectedId ?: return
        _uiState.update { it.copy(isSubmittingCredito = true, creditoOperacionError = null) }
        // alOcupado only rolls back the submitting flag. On success the credit form is reset, and
        // on failure the message goes to creditoOperacionError and to an overlay.
        ejecutarOperacion(
            true,
            vistaOrigen = vistaOrigen,
            operacion = { operacion(id) },
            alOcupado = { _uiState.update { it.copy(isSubmittingCredito = false) } },
            alExito = {
                _uiState.update { it.copy(creditoForm = ClienteCreditoFormState(), isSubmittingCredito = false) }
                avisar(mensajeExito)
                // Recarga crédito y detalle solo si el cliente sigue seleccionado.
                val seguiAbierto = _uiState.value.selectedId == id
                if (seguiAbierto) {
                    cargarDetalle(id, preservarVisible = true)
                    cargarCredito(id)
                }
            },
            alErrorBackend = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { mensajeErrorPorDefecto }
                _uiState.update { it.copy(isSubmittingCredito = false, creditoOperacionError = mensaje) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
        )
    }

    // --- Gestión expandida ---

    /** Abre el panel expandido sobre el cliente ya seleccionado, solo si su detalle ya está cargado. */
    fun abrirGestion() {
        val estado = _uiState.value
        val id = estado.selectedId ?: return
        if (estado.detalle?.id != id) return // espera a que el detalle compacto se cargue/refresque
        // The hub always opens on the sales section.
        _uiState.update { it.copy(hubClienteId = id, hubSeccion = ClienteSection.VENTAS) }
    }

    /**
     * Atajo desde la lista hacia la gestión expandida: selecciona el cliente, abre el panel
     * expandido directo en Ventas y carga el detalle (igual que `seleccionar`).
     */
    fun abrirGestionDesde(id: Long) {
        val estado = _uiState.value
        // Unlike seleccionar, this shortcut also checks the view permission.
        if (!puedeVer || estado.isSubmitting || estado.isSubmittingCredito) return
        // hubDesdeOtroModulo marks an entry through this shortcut, and cerrarPanel resets it.
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = ClientePanelMode.DETALLE,
                formError = null,
                creditoOperacionError = null,
                hubClienteId = id,
                hubSeccion = ClienteSection.VENTAS,
                hubDesdeOtroModulo = true,
            )
        }
        // Keeps the visible detail only if this client was already selected.
        cargarDetalle(id, preservarVisible = estado.selectedId == id)
    }

    fun seleccionarSeccion(seccion: ClienteSection) =
        _uiState.update { it.copy(hubSeccion = seccion) }

    /**
     * Mensaje prellenado para WhatsApp: saludo según la hora local + primer nombre del cliente
     * + nombre comercial de la empresa actual (claim `empresa_nombre_comercial`, puede faltar).
     * Pura derivación de estado ya en memoria — sin llamada de red.
     */
    fun mensajeWhatsApp(data: ClienteDetalleResponse): String {
        val hora = ahora().hour
        // Hours 0 to 11 give the morning greeting, 12 to 17 the afternoon one and 18 to 23 the
        // evening one, so 12 gives "Buenas tardes".
        val saludo = when (hora) {
            in 0..11 -> "Buenos días"
            in 12..17 -> "Buenas tardes"
            else -> "Buenas noches"
        }
        // Uses the first word of nombres, falling back to nombreNegocio when that word is blank.
        // For example, " Ana" splits to "" first. When both are unusable, the name is left out.
        val nombre = data.nombres.split(" ").firstOrNull()?.takeIf { it.isNotBlank() }
            ?: data.nombreNegocio
            ?: ""
        val empresa = sessionManager.userInfo.value?.empresa_nombre_comercial
        // With nombres "Ana" at hour 15 and no company name, this yields "Hola *Ana*, Buenas
        // tardes!". The asterisks mark bold text in WhatsApp.
        return buildString {
            append("Hola")
            if (nombre.isNotBlank()) append(" *$nombre*")
            append(", $saludo!")
            if (!empresa.isNullOrBlank()) append("\nLe escribo de parte de *$empresa*.")
        }
    }

    // --- Eliminación física o desactivación de cliente ---

    fun abrirDesactivar() {
        // Only for a loaded, active client. With no detail, estado reads as not true and the
        // dialog stays closed.
        if (!puedeDesactivar || _uiState.value.detalle?.estado != true) return
        _uiState.update { it.copy(eliminar = EliminarClienteDialogState(definitivo = false)) }
    }

    fun abrirEliminar() {
        // Permanent deletion only needs some loaded detail, active or not.
        if (!puedeEliminar || _uiState.value.detalle == null) return
        _uiState.update { it.copy(eliminar = EliminarClienteDialogState(definitivo = true)) }
    }

    fun cerrarEliminar() {
        // The dialog cannot be dismissed while its request runs.
        if (_uiState.value.eliminar?.isSubmitting == true) return
        _uiState.update { it.copy(eliminar = null) }
    }

    /**
     * Caps the reason at 300 characters and clears its error on each keystroke. Without an open
     * dialog nothing changes.
     */
    fun updateRazonEliminar(razon: String) =
        _uiState.update { it.copy(eliminar = it.eliminar?.copy(razon = razon.take(300), razonError = null)) }

    fun confirmarEliminar() {
        val dlg = _uiState.value.eliminar ?: return
        if (dlg.isSubmitting) return
        val id = _uiState.value.selectedId ?: return
        val razon = dlg.razon.trim()
        // A reason is required only for deactivation; permanent deletion may go without one.
        if (!dlg.definitivo && razon.isBlank()) {
            _uiState.update { it.copy(eliminar = dlg.copy(razonError = "La razón es obligatoria")) }
            return
        }
        // Built from the snapshot read above, with isSubmitting set and the previous error
        // cleared.
        _uiState.update { it.copy(eliminar = dlg.copy(isSubmitting = true, error = null)) }

        val vistaOrigen = if (dlg.definitivo) "eliminarClienteFisico" else "desactivarCliente"
        ejecutarOperacion(
            true,
            vistaOrigen = vistaOrigen,
            operacion = {
                if (dlg.definitivo) repository.eliminarClienteFisico(id)
                else repository.desactivarCliente(id, razon)
            },
            alOcupado = {
                _uiState.update {
                    // When busy, the dialog stays open with a message.
                    it.copy(eliminar = it.eliminar?.copy(isSubmitting = false, error = "Hay otra operación en curso"))
                }
            },
            alExito = {
                detalleGeneracion++
                _uiState.update {
                    // Success bumps the detail generation, closes the panel and the dialog, and
                    // reloads the current list page.
                    it.copy(
                        selectedId = null,
                        panelMode = ClientePanelMode.NONE,
                        detalle = null,
                        eliminar = null,
                    )
                }
                avisar(
                    if (dlg.definitivo) OverlayMessages.clienteEliminado()
                    else OverlayMessages.clienteDesactivado(),
                )
                // Refresh de lista (el cliente desaparece/queda inactivo según su estado real).
                cargar(page = _uiState.value.page.number)
            },
            alErrorBackend = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank {
                    if (dlg.definitivo) "No se pudo eliminar el cliente" else "No se pudo desactivar el cliente"
                }
                _uiState.update { it.copy(eliminar = it.eliminar?.copy(isSubmitting = false, error = mensaje)) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
        )
    }

    /** Reactiva un cliente desactivado. */
    fun activar() {
        val id = _uiState.value.selectedId ?: return
        // Runs only when the loaded detail shows an inactive client. Reactivation is gated by the
        // edit permission and sets no submitting flag.
        if (!puedeEditar || _uiState.value.detalle?.estado != false) return

        // On success the detail and the current list page reload. A failure only shows an overlay
        // and leaves state unchanged.
        ejecutarOperacion(
            true,
            vistaOrigen = "reactivarCliente",
            operacion = { repository.reactivarCliente(id) },
            alExito = {
                avisar(OverlayMessages.clienteActivado())
                cargarDetalle(id, preservarVisible = true)
                cargar(page = _uiState.value.page.number)
            },
            alErrorBackend = { e ->
                val mensaje = e.mensaje.ifBlank { "No se pudo activar el cliente" }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
        )
    }
}
