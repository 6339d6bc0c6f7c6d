/*
 * Backs the department screens: loading and refreshing the active list, creating, editing,
 * soft-deleting, reactivating and physically deleting departments, and assigning product
 * properties to a department. Lasting screen data lives in one immutable DepartamentoUiState that
 * every step replaces through copy inside _uiState.update. One-off outcomes such as success or
 * error toasts go out through the _events SharedFlow. Each action sets a busy or loading flag,
 * then hands a repository call to ejecutarOperacion from BaseViewModel, and its success, error and
 * auth-error callbacks clear that flag again. Permission checks ask SessionManager on every read.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.CatalogoProducto
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosAsociadosEstado
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.aPropiedadAsignada
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.aPropiedadProducto
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.ActualizarDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.CrearDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.domain.DepartamentoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.AsignarPropiedadesDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.domain.PropiedadProductoRepository
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * productoRepository is optional and goes straight into ProductosAsociadosEstado, which shares
 * this ViewModel's viewModelScope, so its work is cancelled when the ViewModel is cleared.
 */
@OptIn(kotlin.uuid.ExperimentalUuidApi::class)
class DepartamentoViewModel(
    private val repository: DepartamentoRepository,
    private val propiedadRepository: PropiedadProductoRepository,
    private val sessionManager: SessionManager,
    productoRepository: ProductoRepository? = null,
) : BaseViewModel() {

    // Productos asociados al departamento.
    internal val productosAsociados = ProductosAsociadosEstado(
        repository = productoRepository,
        scope = viewModelScope,
        catalogo = CatalogoProducto.DEPARTAMENTO,
    )

    /**
     * Every change goes through update with copy, so collectors always receive a whole new state
     * and never a partly changed object.
     */
    private val _uiState = MutableStateFlow(DepartamentoUiState())
    val uiState: StateFlow<DepartamentoUiState> = _uiState.asStateFlow()

    /**
     * Created with no replay and no buffer. An event emitted while no collector is subscribed is
     * dropped, and while collectors exist, emit suspends until each has received it.
     */
    private val _events = MutableSharedFlow<DepartamentoEvent>()
    val events: SharedFlow<DepartamentoEvent> = _events.asSharedFlow()

    // ── Permisos GRANULARES ───────────────────────────────────────────────────
    val puedeCrear: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_CREAR_DEPARTAMENTO)

    /**
     * Computed on each access, like the other permission getters, so a session change shows on the
     * next read without any caching here.
     */
    val puedeEditar: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_EDITAR_DEPARTAMENTO)

    /**
     * Controls the soft delete done by eliminar, not the physical delete.
     */
    val puedeEliminar: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_ELIMINAR_DEPARTAMENTO)

    /**
     * Needs both the permission and the ADMIN role. A user who has the permission but another role
     * gets false.
     */
    val puedeEliminarFisico: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_ELIMINAR_FISICO_DEPARTAMENTO) &&
                sessionManager.hasRole(AppRole.ADMIN)

    /**
     * A 403 always yields the fixed text, whatever the server sent. Otherwise the server message
     * is used unless it is null or blank. For example, a 500 with mensaje "   " falls back to
     * defecto.
     */
    private fun mensaje(e: BackendException, defecto: String): String =
        if (e.statusCode == 403) "No tienes permiso para esta acción."
        else e.mensaje?.takeIf { it.isNotBlank() } ?: defecto

    fun load() {
        // The full-screen loader shows only when there are no items yet. A reload over an existing
        // list keeps showing it, and a previous load error is cleared first.
        _uiState.update {
            it.copy(isLoading = it.items.isEmpty(), errorCarga = null)
        }
        ejecutarOperacion(
            false,
            block = { repository.listarActivos() },
            onSuccess = { items ->
                _uiState.update { it.copy(items = items, isLoading = false, isRefreshing = false) }
            },
            onError = { e ->
                _uiState.update {
                    // A load failure is kept in state as errorCarga and items stay untouched, so
                    // the screen can show the error until the next load or refresh clears it.
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorCarga = mensaje(e, "No se pudieron cargar los departamentos."),
                    )
                }
            },
            tag = "listarDepartamentos",
        )
    }

    fun refresh() {
        // Guards against overlapping refreshes. load has no such guard.
        if (_uiState.value.isRefreshing) return
        // Unlike load, a refresh failure is not stored in errorCarga. It goes out as a one-off
        // event, so the current list stays on screen.
        _uiState.update { it.copy(errorCarga = null, isRefreshing = true) }
        ejecutarOperacion(
            false,
            block = { repository.listarActivos() },
            onSuccess = { items ->
                _uiState.update { it.copy(items = items, isLoading = false, isRefreshing = false) }
            },
            onError = { e ->
                _uiState.update { it.copy(isRefreshing = false) }
                _events.emit(
                    DepartamentoEvent.CrearError(
                        mensaje(e, "No se pudieron recargar los departamentos.")
                    )
                )
            },
            tag = "recargarDepartamentos",
        )
    }

    /**
     * Passing null clears the selection.
     */
    fun select(item: DepartamentoSimpleResponse?) {
        _uiState.update { it.copy(selected = item) }
    }

    fun crearDepartamento(request: CrearDepartamentoRequest) {
        // isSubmitting is shared by crear, actualizar, eliminar, reactivar and eliminarFisico, so
        // while any of them is in flight, every other call to them returns without doing anything.
        if (_uiState.value.isSubmitting) return

        // Idempotency-Key reutilizada en reintentos; se guarda antes de la llamada.
        val key = _uiState.value.idempotencyKey ?: Uuid.random().toString()
        // The key is stored in state before the call. It survives onError and onAuthError, so a
        // retry after a failure sends the same key. It is cleared only on success or through
        // descartarClaveCreacion.
        _uiState.update { it.copy(isSubmitting = true, idempotencyKey = key) }

        ejecutarOperacion(
            true,
            block = { repository.crear(key, request) },
            onSuccess = {
                _events.emit(DepartamentoEvent.CrearSuccess)
                _uiState.update { it.copy(isSubmitting = false, idempotencyKey = null) }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    DepartamentoEvent.CrearError(
                        mensaje(e, "No se pudo crear el departamento.")
                    )
                )
            },
            onAuthError = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            tag = "crearDepartamento",
        )
    }

    /**
     * Descarta la clave de idempotencia de la creación.
     */
    fun descartarClaveCreacion() {
        // After this, the next crearDepartamento generates a fresh random key instead of reusing
        // the one kept from a failed attempt.
        _uiState.update { it.copy(idempotencyKey = null) }
    }

    fun actualizarDepartamento(id: Long, request: ActualizarDepartamentoRequest) {
        if (_uiState.value.isSubmitting) return
        // Updates send no idempotency key. Only the create path stores one.
        _uiState.update { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            true,
            block = { repository.actualizar(id, request) },
            onSuccess = {
                _events.emit(DepartamentoEvent.EditarSuccess)
                _uiState.update { it.copy(isSubmitting = false) }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    DepartamentoEvent.EditarError(
                        mensaje(e, "No se pudo actualizar el departamento.")
                    )
                )
            },
            onAuthError = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            tag = "actualizarDepartamento",
        )
    }

    // Pre-carga el departamento para edición; queda en loading mientras tanto.
    fun cargarDepartamentoParaEditar(id: Long) {
        // Clears any department loaded earlier before fetching, so the form never shows one
        // department's data while another id is loading.
        _uiState.update {
            it.copy(departamentoEnEdicion = null, isLoadingEdicion = true, errorEdicion = null)
        }
        ejecutarOperacion(
            false,
            block = { repository.obtenerPorId(id) },
            onSuccess = { dep ->
                _uiState.update { it.copy(departamentoEnEdicion = dep, isLoadingEdicion = false) }
            },
            onError = { e ->
                _uiState.update {
                    it.copy(
                        isLoadingEdicion = false,
                        errorEdicion = mensaje(e, "No se pudo cargar el departamento."),
                    )
                }
            },
            tag = "detalleDepartamento",
        )
    }

    /**
     * Resets only the edit-loading fields. It leaves isSubmitting and the list alone.
     */
    fun cancelarEdicion() {
        _uiState.update {
            it.copy(departamentoEnEdicion = null, isLoadingEdicion = false, errorEdicion = null)
        }
    }

    // ── Eliminación (soft delete) ─────────────────────────────────────────────

    fun eliminar(id: Long) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        // Soft delete through repository.eliminar. On success the items list in state is not
        // changed here.
        ejecutarOperacion(
            true,
            block = { repository.eliminar(id) },
            onSuccess = {
                _events.emit(DepartamentoEvent.DesactivarSuccess)
                _uiState.update {
                    // Clears the selection only when the deleted id is the selected one. For
                    // example, with selected id 5, deleting 5 gives null and deleting 8 keeps 5.
                    it.copy(
                        isSubmitting = false,
                        selected = if (it.selected?.id == id) null else it.selected
                    )
                }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    DepartamentoEvent.DesactivarError(
                        mensaje(e, "No se pudo eliminar el departamento.")
                    )
                )
            },
            onAuthError = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            tag = "desactivarDepartamento",
        )
    }

    // ── Reactivación ──────────────────────────────────────────────────────────

    fun reactivar(id: Long) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        // A successful reactivation emits RefreshList rather than a success event, and a failure
        // reuses the DesactivarError event type.
        ejecutarOperacion(
            true,
            block = { repository.reactivar(id) },
            onSuccess = {
                _events.emit(DepartamentoEvent.RefreshList)
                _uiState.update { it.copy(isSubmitting = false) }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                                _events.emit(
                    DepartamentoEvent.DesactivarError(
                        mensaje(e, "No se pudo reactivar el departamento.")
                    )
                )
            },
            onAuthError = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            tag = "reactivarDepartamento",
        )
    }

    // ── Eliminación FÍSICA (destructiva, ADMIN) ───────────────────────────────

    fun eliminarFisico(id: Long) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        // Same flow as eliminar, but it calls the repository's physical delete and emits its own
        // success and error events.
        ejecutarOperacion(
            true,
            block = { repository.eliminarFisico(id) },
            onSuccess = {
                _events.emit(DepartamentoEvent.EliminarFisicoSuccess)
                _uiState.update {
                    // Same selection rule as the soft delete: only a matching selected id is
                    // cleared.
                    it.copy(
                        isSubmitting = false,
                        selected = if (it.selected?.id == id) null else it.selected
                    )
                }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    DepartamentoEvent.EliminarFisicoError(
                        mensaje(e, "No se pudo eliminar el departamento.")
                    )
                )
            },
            onAuthError = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            tag = "eliminarFisicoDepartamento",
        )
    }

    // ── Propiedades del departamento ──────────────────────────────────────────

    fun cargarPropiedadesDepartamento(departamentoId: Long) {
        // Both lists are emptied before loading, so properties from a department viewed earlier
        // are never shown under the new one.
        _uiState.update {
            it.copy(
                isLoadingPropiedades = true,
                errorPropiedades = null,
                propiedadesAsignadas = emptyList(),
                propiedadesDisponibles = emptyList(),
            )
        }
        // Two calls run one after the other. Available properties are the active ones whose id is
        // not among the assigned propiedadId values. For example, active ids 1, 2, 3 with 2
        // assigned give available 1 and 3. If either call fails, onError runs and both lists stay
        // empty.
        ejecutarOperacion(
            false,
            block = {
                val asignadas = repository.listarPropiedadesAsignadas(departamentoId)
                val todas = propiedadRepository.listarActivas()
                val idsAsignados = asignadas.map { it.propiedadId }.toSet()
                val disponibles = todas.filter { it.id !in idsAsignados }
                asignadas to disponibles
            },
            onSuccess = { (asignadas, disponibles) ->
                _uiState.update {
                    it.copy(
                        isLoadingPropiedades = false,
                        propiedadesAsignadas = asignadas,
                        propiedadesDisponibles = disponibles,
                    )
                }
            },
            onError = { e ->
                _uiState.update {
                    it.copy(
                        isLoadingPropiedades = false,
                        errorPropiedades = mensaje(e, "No se pudieron cargar las propiedades."),
                    )
                }
            },
            tag = "propiedadesDepartamento",
        )
    }

    fun asignarPropiedadesDepartamento(departamentoId: Long, propiedadesIds: List<Long>) {
        // An empty selection returns without calling the backend. isSubmittingPropiedades is
        // separate from isSubmitting, so property actions don't block department actions and the
        // other way round.
        if (propiedadesIds.isEmpty() || _uiState.value.isSubmittingPropiedades) return
        _uiState.update { it.copy(isSubmittingPropiedades = true) }
        // The block ends in Unit, so the success callback receives nothing from the repository
        // call.
        ejecutarOperacion(
            true,
            block = {
                repository.asignarPropiedades(
                    departamentoId,
                    AsignarPropiedadesDepartamentoRequest(propiedadesIds = propiedadesIds)
                )
                Unit
            },
            onSuccess = {
                _events.emit(DepartamentoEvent.PropiedadesAsignarSuccess)
                // Mover disponibles → asignadas en el estado local.
                val moviendo = _uiState.value.propiedadesDisponibles
                    .filter { it.id in propiedadesIds }
                    .map { it.aPropiedadAsignada(origen = "DEPARTAMENTO") }
                _uiState.update {
                    // State is updated locally instead of reloading. Only ids found in
                    // propiedadesDisponibles are moved and converted with origen "DEPARTAMENTO".
                    // For example, sending ids 4 and 7 when only 4 is available adds just 4 to the
                    // assigned list. Both lists are then sorted by nombre.
                    it.copy(
                        isSubmittingPropiedades = false,
                        propiedadesAsignadas = (it.propiedadesAsignadas + moviendo)
                            .sortedBy { p -> p.nombre },
                        propiedadesDisponibles = it.propiedadesDisponibles
                            .filterNot { p -> p.id in propiedadesIds },
                    )
                }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmittingPropiedades = false) }
                _events.emit(
                    DepartamentoEvent.PropiedadesAsignarError(
                        mensaje(e, "No se pudieron asignar las propiedades.")
                    )
                )
            },
            onAuthError = { _uiState.update { it.copy(isSubmittingPropiedades = false) } },
            tag = "asignarPropiedadesDepartamento",
        )
    }

    fun quitarPropiedadDepartamento(departamentoId: Long, propiedadId: Long) {
        // There is no emptiness check here, since a single id is always given.
        if (_uiState.value.isSubmittingPropiedades) return
        _uiState.update { it.copy(isSubmittingPropiedades = true) }
        ejecutarOperacion(
            true,
            block = {
                repository.eliminarAsignacion(departamentoId, propiedadId)
            },
            onSuccess = {
                _events.emit(DepartamentoEvent.PropiedadesQuitarSuccess)
                val quitada = _uiState.value.propiedadesAsignadas
                    .firstOrNull { it.propiedadId == propiedadId }
                _uiState.update {
                    // The removed entry is looked up before this update, and the assigned list is
                    // filtered by propiedadId, not by the entry's own id.
                    val nuevasAsignadas = it.propiedadesAsignadas
                        .filterNot { p -> p.propiedadId == propiedadId }
                    // The property goes back to the available list only if it was found locally.
                    // If it was missing, the available list stays as it was and is not re-sorted.
                    val nuevasDisponibles = if (quitada != null)
                        (it.propiedadesDisponibles + quitada.aPropiedadProducto())
                            .sortedBy { p -> p.nombre }
                    else it.propiedadesDisponibles
                    it.copy(
                        isSubmittingPropiedades = false,
                        propiedadesAsignadas = nuevasAsignadas,
                        propiedadesDisponibles = nuevasDisponibles,
                    )
                }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmittingPropiedades = false) }
                _events.emit(
                    DepartamentoEvent.PropiedadesQuitarError(
                        mensaje(e, "No se pudo quitar la propiedad.")
                    )
                )
            },
            onAuthError = { _uiState.update { it.copy(isSubmittingPropiedades = false) } },
            tag = "quitarPropiedadDepartamento",
        )
    }
}
