/*
 * Holds the screen state for the unit-of-measure catalogue and turns user actions into repository
 * calls run through the inherited ejecutarOperacion helper. Each operation first changes the
 * matching flags in a single UnidadMedidaUiState, then on success or error writes results back
 * into that state or emits a one-shot UnidadMedidaEvent. The create, update, removal and
 * reactivation calls share the isSubmitting flag, so only one of them can be in flight at a time.
 * The permission getters read the session on each access, so they follow any role change without
 * being recomputed.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.CatalogoProducto
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosAsociadosEstado
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.ActualizarUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * ViewModel de unidades de medida.
 */
@OptIn(ExperimentalUuidApi::class)
class UnidadMedidaViewModel(
    private val repository: UnidadMedidaRepository,
    private val sessionManager: SessionManager,
    productoRepository: ProductoRepository? = null,
) : BaseViewModel() {

    /** Bloque de productos asociados a este catálogo. */
    internal val productosAsociados = ProductosAsociadosEstado(
        repository = productoRepository,
        scope = viewModelScope,
        catalogo = CatalogoProducto.UNIDAD_MEDIDA,
    )

    /**
     * One immutable state object replaced through update, so concurrent callbacks each copy the
     * latest value instead of overwriting each other's fields.
     */
    private val _uiState = MutableStateFlow(UnidadMedidaUiState())
    val uiState: StateFlow<UnidadMedidaUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, emit waits until every current collector has taken the event, and
     * an event sent while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<UnidadMedidaEvent>()
    val events: SharedFlow<UnidadMedidaEvent> = _events.asSharedFlow()

    /**
     * Shared role gate for creating and editing; the removal getters use the narrower
     * ADMIN/GERENTE pair instead.
     */
    private val rolGestion: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE, AppRole.ALMACENISTA)

    val puedeCrear: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_CREAR_UNIDAD_MEDIDA) && rolGestion

    val puedeEditar: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_EDITAR_UNIDAD_MEDIDA) && rolGestion

    val puedeDesactivar: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_ELIMINAR_UNIDAD_MEDIDA) &&
            sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    /**
     * Chains through puedeDesactivar, so physical deletion needs both delete permissions plus the
     * ADMIN or GERENTE role.
     */
    val puedeEliminar: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_ELIMINAR_FISICO_UNIDAD_MEDIDA) &&
            puedeDesactivar

    /**
     * A 403 always yields the fixed no-permission text, even when the backend sent its own
     * message; otherwise a non-blank backend message wins over the caller's default.
     */
    private fun mensaje(e: BackendException, defecto: String): String = when {
        e.statusCode == 403 -> "No tienes permiso para esta acción."
        e.mensaje.isNotBlank() -> e.mensaje
        else -> defecto
    }

    fun load() {
        // The full-screen loader shows only when nothing is listed yet; with 5 items already shown
        // it stays false and the old list remains visible while reloading.
        _uiState.update { it.copy(isLoading = it.items.isEmpty(), errorCarga = null) }
        ejecutarOperacion(
            false,
            block = { repository.listarParaCombo() },
            onSuccess = { unidades ->
                _uiState.update {
                    // Clears isRefreshing too, so a load finishing during a pull-to-refresh also
                    // ends the refresh indicator.
                    it.copy(items = unidades, isLoading = false, isRefreshing = false)
                }
            },
            onError = { e ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorCarga = mensaje(e, "No se pudieron cargar las unidades de medida."),
                    )
                }
            },
            tag = "listarUnidades",
        )
    }

    /** Pull-to-refresh: recarga la lista sin vaciarla; se ignora si ya hay una recarga en curso. */
    fun refresh() {
        // Also the guard that keeps two concurrent reloads from racing to write items.
        if (_uiState.value.isRefreshing) return
        _uiState.update { it.copy(isRefreshing = true, errorCarga = null) }
        // On failure the current list and errorCarga are left alone, and the message goes out as a
        // one-shot event so the visible list is not swapped for an error view.
        ejecutarOperacion(
            false,
            block = { repository.listarParaCombo() },
            onSuccess = { unidades ->
                _uiState.update {
                    it.copy(items = unidades, isLoading = false, isRefreshing = false)
                }
            },
            onError = { e ->
                _uiState.update { it.copy(isRefreshing = false) }
                _events.emit(
                    UnidadMedidaEvent.CrearError(
                        mensaje(e, "No se pudieron recargar las unidades de medida."),
                    ),
                )
            },
            tag = "recargarUnidades",
        )
    }

    /**
     * Passing null clears the selection.
     */
    fun select(item: UnidadMedidaComboResponse?) {
        _uiState.update { it.copy(selected = item) }
    }

    /**
     * A null id, or an id missing from the loaded items, leaves selected as null.
     */
    fun selectPorId(id: Long?) {
        _uiState.update { state ->
            state.copy(selected = id?.let { sel -> state.items.find { it.id == sel } })
        }
    }

    fun crearUnidad(request: CrearUnidadMedidaRequest) {
        // Rejects a second submit while any create, update, removal or reactivation is still
        // running.
        if (_uiState.value.isSubmitting) return
        // Se reutiliza la clave pendiente para que un reintento no cree la unidad dos veces.
        val key = _uiState.value.idempotencyKey ?: Uuid.random().toString()
        // The key is kept after an error or an auth failure and cleared only on success, so only a
        // confirmed creation frees it for a new unit.
        _uiState.update { it.copy(isSubmitting = true, idempotencyKey = key) }
        // The event is emitted before isSubmitting is reset, so the submit guard stays on while
        // collectors handle CrearSuccess.
        ejecutarOperacion(
            true,
            block = { repository.crear(key, request) },
            onSuccess = {
                _events.emit(UnidadMedidaEvent.CrearSuccess)
                _uiState.update { s -> s.copy(isSubmitting = false, idempotencyKey = null) }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    UnidadMedidaEvent.CrearError(mensaje(e, "No se pudo crear la unidad de medida.")),
                )
            },
            onAuth = { _uiState.update { it.copy(isSubmitting = false) } },
            tag = "crearUnidad",
        )
    }

    /** Olvida la clave de idempotencia de la creación pendiente. */
    fun descartarClaveCreacion() {
        // Call when the create form is abandoned; otherwise the next, different unit would be sent
        // under the old key.
        _uiState.update { it.copy(idempotencyKey = null) }
    }

    /**
     * Unlike crearUnidad, no idempotency key is sent; the same id and request are passed straight
     * to the repository.
     */
    fun actualizarUnidad(id: Long, request: ActualizarUnidadMedidaRequest) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            true,
            block = { repository.actualizar(id, request) },
            onSuccess = {
                _events.emit(UnidadMedidaEvent.EditarSuccess)
                _uiState.update { it.copy(isSubmitting = false) }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    UnidadMedidaEvent.EditarError(mensaje(e, "No se pudo actualizar la unidad.")),
                )
            },
            onAuth = { _uiState.update { it.copy(isSubmitting = false) } },
            tag = "actualizarUnidad",
        )
    }

    fun cargarUnidadParaEditar(id: Long) {
        // Clearing unidadEnEdicion first keeps a previously opened unit from showing while the new
        // one loads or if it fails.
        _uiState.update { it.copy(isLoadingEdicion = true, errorEdicion = null, unidadEnEdicion = null) }
        ejecutarOperacion(
            false,
            block = { repository.obtenerPorId(id) },
            onSuccess = { unidad ->
                _uiState.update { it.copy(unidadEnEdicion = unidad, isLoadingEdicion = false) }
            },
            onError = { e ->
                _uiState.update {
                    it.copy(
                        isLoadingEdicion = false,
                        errorEdicion = mensaje(e, "No se pudo cargar la unidad."),
                    )
                }
            },
            tag = "detalleUnidad",
        )
    }

    /**
     * Resets only the edit fields; list, selection and submit flags are untouched.
     */
    fun cancelarEdicion() {
        _uiState.update { it.copy(unidadEnEdicion = null, isLoadingEdicion = false, errorEdicion = null) }
    }

    /**
     * Both entry points call the same repository.eliminar and differ only in the event sent on
     * success.
     */
    fun desactivarUnidadMedida(id: Long) = baja(id, UnidadMedidaEvent.RefreshList)

    fun eliminarFisico(id: Long) = baja(id, UnidadMedidaEvent.EliminarSuccess)

    /**
     * alTerminar decides how the screen reacts: RefreshList for a deactivation, EliminarSuccess
     * for a physical delete.
     */
    private fun baja(id: Long, alTerminar: UnidadMedidaEvent) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            true,
            block = { repository.eliminar(id) },
            onSuccess = {
                _events.emit(alTerminar)
                _uiState.update { s ->
                    s.copy(
                        isSubmitting = false,
                        selected = s.selected?.takeIf { it.id != id },
                    )
                }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    UnidadMedidaEvent.EliminarError(mensaje(e, "No se pudo eliminar la unidad.")),
                )
            },
            onAuth = { _uiState.update { it.copy(isSubmitting = false) } },
            tag = "bajaUnidad",
        )
    }

    /**
     * Errors here are reported through EliminarError with a reactivation message, so the screen
     * handles them like removal errors.
     */
    fun reactivar(id: Long) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            true,
            block = { repository.reactivar(id) },
            onSuccess = {
                _events.emit(UnidadMedidaEvent.RefreshList)
                _uiState.update { it.copy(isSubmitting = false) }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    UnidadMedidaEvent.EliminarError(mensaje(e, "No se pudo reactivar la unidad.")),
                )
            },
            onAuth = { _uiState.update { it.copy(isSubmitting = false) } },
            tag = "reactivarUnidad",
        )
    }
}
