package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.empleados.domain.EmpleadoRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime

class PrestamosViewModel(
    private val repository: PrestamoRepository,
    private val fuenteDineroRepository: FuenteDineroRepository,
    private val clienteRepository: ClienteRepository,
    private val empleadoRepository: EmpleadoRepository,
    private val usuarioRepository: UsuarioRepository,
    private val sessionManager: SessionManager,
    private val preferencias: PreferenciasListado? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val sonido: FeedbackSoundPlayer? = null,
    /**
     * Fecha/hora "hoy" del negocio.
     */
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(
        PrestamosUiState(
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.PRESTAMOS)
                ?: ListadoPaginado.PRESTAMOS.porDefecto,
            // Por defecto la lista muestra los préstamos del día de hoy.
            fecha = ahora().date,
        ),
    )
    val uiState: StateFlow<PrestamosUiState> = _uiState.asStateFlow()

    /**
     * Each exported file goes to one collector. The buffer holds files sent before anyone
     * collects.
     */
    private val exportaciones = Channel<ArchivoPrestamos>(Channel.BUFFERED)
    val archivoExportado: Flow<ArchivoPrestamos> = exportaciones.receiveAsFlow()

    private var cargaInicialEjecutada = false
    /**
     * Only the list generation is compared in this class.
     */
    private var listaGeneracion = 0
    private var detalleGeneracion = 0
    private var kpisGeneracion = 0
    private var uuidSyncPrestamo: String? = null
    private var uuidSyncAbono: String? = null

    // ─── Permisos (vista/acción granular) ─────────────────────────────────────
    val puedeVer: Boolean get() = sessionManager.hasAnyRoleAndPermission(
        arrayOf(AppRole.ADMIN, AppRole.GERENTE), arrayOf(AppPermission.PRESTAMOS_VER),
    )
    val puedeCrear: Boolean get() = sessionManager.hasPermission(AppPermission.PRESTAMOS_CREAR)
    val puedeEditar: Boolean get() = sessionManager.hasAnyRoleAndPermission(
        arrayOf(AppRole.ADMIN), arrayOf(AppPermission.PRESTAMOS_EDITAR),
    )
    val puedeAbonar: Boolean get() = sessionManager.hasPermission(AppPermission.PRESTAMOS_ABONAR)
    val puedeAnular: Boolean get() = sessionManager.hasAnyRoleAndPermission(
        arrayOf(AppRole.ADMIN), arrayOf(AppPermission.PRESTAMOS_ELIMINAR),
    )
    val puedeExportar: Boolean get() = puedeVer

    private fun avisar(mensaje: UiMessage) {
        uiMessageBus?.emit(mensaje)
    }

    /** Fecha "hoy" del negocio en ISO (`LocalDate.toString()` = `yyyy-MM-dd`). */
    private fun hoy(): String = ahora().date.toString()

    // ─── Carga inicial ────────────────────────────────────────────────────────

    /**
     * Punto de carga único: solo carga la primera vez que se llama.
     */
    fun cargarSiEsNecesario() {
        // The flag is set before the permission check, so a user without permission gets no retry
        // on a later call.
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) { _uiState.update { it.copy(sinPermiso = true) }; return }
        cargar(page = 0)
        cargarKpis()
    }

    /** Cambia el tamaño de página, lo persiste y recarga desde la primera página. */
    fun cambiarPageSize(nuevo: Int) {
        // Choosing the current size again neither saves it nor reloads.
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // Saving runs on its own coroutine, so the reload doesn't wait for it.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.PRESTAMOS, nuevo) }
        cargar(page = 0)
    }

    // ─── Filtros ──────────────────────────────────────────────────────────────

    /** Actualiza el texto de búsqueda. */
    fun updateBusqueda(texto: String) {
        // This doesn't reload. The next load reads the text through `consulta()`.
        _uiState.update { it.copy(busqueda = texto) }
    }

    fun cargarPagina(page: Int) {
        // Negative pages are ignored. The upper bound isn't checked here.
        if (page < 0) return
        cargar(page)
    }

    fun refresh() {
        // A refresh is dropped while a list load is in progress.
        if (puedeVer && !_uiState.value.isLoading) {
            cargar(_uiState.value.page.number)
            cargarKpis()
        }
    }

    private fun cargar(page: Int) {
        // Each request takes a new generation number. Its success, error and finally handlers act
        // only while that number is still the latest, so a slow older response can't overwrite a
        // newer list or clear the loading flag of a newer request.
        val generacion = ++listaGeneracion
        val estado = _uiState.value
        val filtro = estado.consulta()
        val pageSize = estado.pageSize
        // The filter text and page size, not the page number, identify the shown list. A failed
        // page change with the same filter keeps the old rows. A failed request with a new filter
        // or size empties them.
        val consulta = filtro.toString() to pageSize
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            false,
            onSuccessAction = { nueva ->
                if (generacion == listaGeneracion) {
                    _uiState.update {
                        it.copy(isLoading = false, error = null, page = nueva, listaConsulta = consulta)
                    }
                }
            },
            operationName = "listarPrestamos",
            onError = { if (generacion == listaGeneracion) manejarErrorLista(it, consulta) },
            onFinally = { if (generacion == listaGeneracion) _uiState.update { it.copy(isLoading = false) } },
        ) { repository.listarPaginado(filtro, page, pageSize) }
    }

    /**
     * Mapea el error de la lista al estado. Un error de límite del plan abre además el diálogo de
     * error; un `403` marca "sin permiso"; en los demás casos el mensaje queda en `error`.
     */
    private fun manejarErrorLista(e: BackendException, consulta: Pair<String, Int>) {
        // The plan-limit dialog doesn't return early. The message still ends up in `error`. A 403
        // only sets `sinPermiso` and leaves `error` as it was.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        val mensaje = e.mensaje.ifBlank { "No se pudo cargar la lista" }
        _uiState.update {
            // Si la lista mostrada es de otra consulta, se vacía para no mezclar resultados.
            if (it.listaConsulta == consulta) {
                it.copy(error = mensaje)
            } else {
                // The positional arguments follow the declaration order of PrestamosUiState, so
                // reordering its fields changes what they set.
                it.copy(PageResponse(), null, false, error = mensaje)
            }
        }
    }
}
