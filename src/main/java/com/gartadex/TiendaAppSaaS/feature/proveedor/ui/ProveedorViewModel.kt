package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime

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
    val uiState: StateFlow<ProveedorUiState> = _uiState.asStateFlow()

    // Eventos one-shot (descargas): se encolan y se consumen una sola vez;
    // no viven en el estado para no re-dispararse por recomposición.
    private val exportaciones = Channel<ArchivoProveedores>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each file to a single collector.
     */
    val archivoExportado: Flow<ArchivoProveedores> = exportaciones.receiveAsFlow()

    // Evita repetir la carga inicial.
    private var cargaInicialEjecutada = false

    // Generaciones por flujo: ganan solo las respuestas de la última llamada.
    internal var listaGeneracion = 0
    internal var detalleGeneracion = 0
    internal var comprasGeneracion = 0

    // Claves de idempotencia de las mutaciones: un reintento de red devuelve
    // el mismo resultado en vez de duplicar.
    private var crearKey: String? = null
    internal var contactoKey: String? = null

    /**
     * The permissions are custom getters, so they read the session on every access and follow
     * session changes without a new ViewModel.
     */
    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.PROVEEDORES_VER)
    val puedeCrear: Boolean get() = sessionManager.hasPermission(AppPermission.PROVEEDORES_CREAR)
    val puedeEditar: Boolean get() = sessionManager.hasPermission(AppPermission.PROVEEDORES_EDITAR)
    val puedeEliminar: Boolean get() = sessionManager.hasPermission(AppPermission.PROVEEDORES_ELIMINAR)
    /**
     * Export is gated by role, not by a permission.
     */
    val puedeExportar: Boolean get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)
    val puedeVerCompras: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_VER)

    // Indica si la empresa trabaja con FEL.
    val usaFel: Boolean get() = sessionManager.userInfo.value?.empresa_usa_fel == true
    // Borrado definitivo: solo admin con permiso explícito.
    val puedeEliminarFisico: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN) &&
                sessionManager.hasPermission(AppPermission.PUEDE_ELIMINAR_FISICO_PROVEEDOR)

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        // The flag is set before the permission check. If the first call happens without
        // proveedores.ver, later calls on this instance never load, even if the permission is
        // granted afterwards.
        cargaInicialEjecutada = true
        if (!puedeVer) {
            // No request is sent here, but isLoading stays true. Because of that, refresh() also
            // returns early for this user.
            _uiState.update { it.copy(isLoading = true) }
            return
        }
        cargar(page = 0)
    }

    fun cambiarPageSize(nuevo: Int) {
        // Choosing the same size neither writes state nor reloads.
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // The preference is saved in its own coroutine, and the reload below does not wait for it.
        // With no preferencias, the new size lives only in this state.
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
        // The check uses the trimmed text. If it equals the applied search, the method returns
        // before writing the trimmed text back, so the draft keeps its spaces.
        val texto = _uiState.value.busqueda.trim()
        if (texto == _uiState.value.busquedaAplicada) return
        _uiState.update { it.copy(busqueda = texto, busquedaAplicada = texto) }
        cargar(page = 0)
    }

    /**
     * Descarta la búsqueda: borrador y aplicada a cero y vuelve el listado
     * completo. Sin búsqueda aplicada que descartar no hay recarga.
     */
    fun limpiarBusqueda() {
        val s = _uiState.value
        if (s.busqueda.isEmpty() && s.busquedaAplicada.isEmpty()) return
        // A draft that was never applied did not filter the list, so clearing it only resets the
        // state and sends no request.
        val habiaBusqueda = s.busquedaAplicada.isNotEmpty()
        _uiState.update { it.copy(busqueda = "", busquedaAplicada = "") }
        if (habiaBusqueda) cargar(page = 0)
    }

    /** Abre el modal con el draft tomado de los filtros aplicados (sin recarga al abrir). */
    fun abrirFiltroAvanzado() {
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

    fun updateFiltroDraft(draft: ProveedorFiltroDraft) {
        _uiState.update { it.copy(filtroDraft = draft) }
    }

    /** Aplicar: promueve el draft a los filtros, cierra el modal y recarga desde página 0. */
    fun aplicarFiltroAvanzado() {
        // The draft is read before the update, which only closes the modal. Filters, sort and
        // direction are copied together so a half-applied draft never reaches the request.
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
        // This restarts at page 0, because a different filter can leave fewer pages than the
        // current number.
        cargar(page = 0)
    }

    /**
     * Limpiar: borrador y filtros aplicados a cero, cierra el modal y recarga
     * desde página 0.
     */
    fun limpiarFiltroAvanzado() {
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
        _uiState.update {
            when (campo) {
                ProveedorFiltroCampo.ESTADO -> it.copy(filtroEstado = null)
                ProveedorFiltroCampo.CREDITO -> it.copy(filtroPermiteCredito = null)
                ProveedorFiltroCampo.SALDO -> it.copy(filtroSoloConDeuda = null)
                // Clearing the sort also resets the direction to ascending, the same default
                // limpiarFiltroAvanzado uses.
                ProveedorFiltroCampo.ORDEN -> it.copy(orden = null, ascendente = true)
            }
        }
        cargar(page = 0)
    }

    /** Paginador: ir a una página del MISMO filtro (sin tocar chips). */
    fun cargarPagina(page: Int) {
        // Only negative pages are rejected here. No upper bound is checked before the request.
        if (page < 0) return
        cargar(page = page)
    }

    fun refresh() {
        // A refresh is ignored while a load is running. Otherwise it reloads the current page
        // number with the filters and search already applied.
        if (!puedeVer || _uiState.value.isLoading) return
        cargar(page = _uiState.value.page.number)
    }

}
