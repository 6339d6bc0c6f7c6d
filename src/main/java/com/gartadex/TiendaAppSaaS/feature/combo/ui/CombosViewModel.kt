package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CombosViewModel(
    private val repository: ComboRepository,
    private val unidadRepository: UnidadMedidaRepository,
    private val sessionManager: SessionManager,
    private val productoSync: ProductoSyncRepository? = null,
    private val configuracionVentas: ConfiguracionVentasRepository? = null,
    private val preferencias: PreferenciasListado? = null,
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(
        CombosUiState(pageSize = preferencias?.tamanoPagina(ListadoPaginado.COMBOS) ?: ListadoPaginado.COMBOS.porDefecto)
    )
    val uiState: StateFlow<CombosUiState> = _uiState.asStateFlow()

    private var cargaInicialEjecutada = false

    private var configuracionCargada = false
    private var selectorSincronizado = false
    private var busquedaJob: Job? = null

    // Tickets por flujo: una respuesta lenta nunca pisa el contenido que el usuario
    // ya esta mirando.
    private var listaGeneracion = 0
    private var detalleGeneracion = 0
    private var historialGeneracion = 0
    private var edicionGeneracion = 0

    // --- Permisos ---

    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_VER)
    val puedeCrear: Boolean get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_CREAR)
    val puedeEditar: Boolean get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_EDITAR)
    val puedeEliminar: Boolean get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_ELIMINAR)
    val puedeVerHistorial: Boolean
        get() = puedeVer && sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.SUPERVISOR)
    /** Hay repositorio de catalogo conectado. */
    val catalogoDisponible: Boolean get() = productoSync != null

    /** Emite un aviso global si hay bus de mensajes. */
    private fun avisar(mensaje: UiMessage) {
        uiMessageBus?.emit(mensaje)
    }

    // --- Carga ---

    fun cargarSiEsNecesario() {
        // The flag is set before the permission check, so a denied user is never retried by later
        // calls.
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(accessDenied = true) }
        } else {
            cargar(0)
        }
    }

    /**
     * Null requests combos in every state.
     */
    private fun estadoParam(tab: ComboFiltroTab): Boolean? = when (tab) {
        ComboFiltroTab.ACTIVOS -> true
        ComboFiltroTab.INACTIVOS -> false
        ComboFiltroTab.TODOS -> null
    }

    private fun cargar(page: Int) {
        // Each load takes a new ticket. Only the latest ticket may write results, errors or clear
        // isLoading, so an older response arriving late is dropped.
        val ticket = ++listaGeneracion
        val stale = _uiState.value
        // Captures the tab and page size this request was made for, so a failure can be compared
        // with the query the grid currently shows.
        val consulta = stale.filtroTab to stale.pageSize
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            false,
            operacion = "listarCombos",
            onSuccess = { res ->
                if (ticket == listaGeneracion) {
                    // Records which query this page belongs to. manejarErrorLista uses it to
                    // decide whether to keep the data.
                    _uiState.update { it.copy(page = res, listaConsulta = consulta) }
                }
            },
            onError = { ex ->
                if (ticket == listaGeneracion) manejarErrorLista(ex, consulta)
            },
            onFinally = {
                if (ticket == listaGeneracion) _uiState.update { it.copy(isLoading = false) }
            },
        ) {
            // Reads from the snapshot taken at launch, not the current state, so the request
            // matches the captured consulta.
            repository.listarPaginado(page, stale.pageSize, estadoParam(stale.filtroTab))
        }
    }

    private fun manejarErrorLista(e: BackendException, consulta: Pair<ComboFiltroTab, Int>) {
        // The plan-limit dialog is shown in addition to the handling below, not instead of it.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        if (e.statusCode == 403) {
            _uiState.update { it.copy(accessDenied = true) }
        } else {
            val msg = e.mensaje.ifBlank { "No se pudieron cargar los combos" }
            _uiState.update { estado ->
                // Un fallo de la misma consulta NO destruye un grid ya cargado:
                // conserva sus datos y solo avisa.
                if (estado.listaConsulta == consulta) {
                    estado.copy(error = msg)
                } else {
                    // A failure for a different tab or size empties the grid, so rows from the
                    // previous query are not shown under the new filter.
                    estado.copy(page = PageResponse(), isRefreshing = false, error = msg, listaConsulta = null)
                }
            }
        }
    }

    /** Recarga manual: vuelve a cargar la pagina actual. */
    fun refresh() {
        if (!puedeVer || _uiState.value.isLoading) return
        cargar(_uiState.value.page.number)
    }

    /** Ajusta el tamano de pagina, reinicia a la primera pagina y recarga. */
    fun cambiarPageSize(size: Int) {
        if (size == _uiState.value.pageSize) return
        // The state is updated before cargar, because cargar reads the page size from it.
        _uiState.update { it.copy(pageSize = size) }
        // Persistir la ultima opcion por tipo de listado: la proxima vez vuelve aqui.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.COMBOS, size) }
        cargar(0)
    }

    fun cargarPagina(page: Int) {
        // Negative pages are ignored. The upper bound is not checked here.
        if (page < 0 || _uiState.value.isLoading) return
        cargar(page)
    }

    fun cambiarTab(tab: ComboFiltroTab) {
        if (tab == _uiState.value.filtroTab) return
        // As with page size, the state must change before cargar reads it.
        _uiState.update { it.copy(filtroTab = tab) }
        cargar(0)
    }

    /** Solo actualiza el texto de busqueda. */
    fun updateBusqueda(q: String) {
        // Only stores the text. No reload is triggered.
        _uiState.update { it.copy(busqueda = q) }
    }

    // --- Seleccion ---

    /** Abre el detalle del combo, salvo que ya este abierto. */
    fun seleccionar(id: Long) {
        val s = _uiState.value
        // Selecting the same combo while in HISTORIAL still switches back to the detail and
        // reloads it.
        if (s.selectedId == id && s.panelMode == ComboPanelMode.DETALLE) return
        _uiState.update { it.copy(selectedId = id, panelMode = ComboPanelMode.DETALLE) }
        cargarDetalle(id, false)
    }

    /** Recarga el panel abierto (detalle o historial) si no esta cargando ya. */
    fun refreshDetalle() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        when (s.panelMode) {
            ComboPanelMode.DETALLE -> if (!s.isDetalleLoading) cargarDetalle(id, true)
            ComboPanelMode.HISTORIAL -> if (!s.isHistorialLoading) cargarHistorial(id)
            else -> {}
        }
    }

}
