/*
 * Backs the product-category screens of one department: loading and refreshing the list,
 * selection, create/edit/deactivate/reactivate/hard-delete, loading a category for the edit form,
 * and assigning or removing properties. Lasting screen data lives in one CategoriaUiState held in
 * _uiState, and one-shot outcomes such as success or error messages go out through _events. Every
 * backend call goes through ejecutarOperacion from BaseViewModel, with the repository call as
 * ejecutar and callbacks that write the outcome back into the state. Write operations set
 * isSubmitting, or isSubmittingPropiedades for property changes, before the call and clear it in
 * every callback, so only one such write runs at a time.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.CatalogoProducto
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosAsociadosEstado
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.ActualizarCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.AsignarPropiedadesCategoriaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.CrearCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.aPropiedadAsignada
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.aPropiedadProducto
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.domain.CategoriaRepository
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.domain.PropiedadProductoRepository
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
 * productoRepository is optional and defaults to null; it is only handed to
 * ProductosAsociadosEstado, and nothing else in this class uses it.
 */
class CategoriaViewModel(
    private val repository: CategoriaRepository,
    private val propiedadRepository: PropiedadProductoRepository,
    private val sessionManager: SessionManager,
    productoRepository: ProductoRepository? = null,
) : BaseViewModel() {

    // Estado de los productos asociados a las categorías del listado.
    internal val productosAsociados = ProductosAsociadosEstado(
        productoRepository, viewModelScope, CatalogoProducto.CATEGORIA,
    )

    /**
     * All state changes go through update, which applies each copy to the latest value atomically,
     * so concurrent callbacks do not overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(CategoriaUiState())
    val uiState: StateFlow<CategoriaUiState> = _uiState.asStateFlow()

    /**
     * Created with no replay and no extra buffer, so emit suspends until current collectors take
     * the event, and an event emitted while nobody collects is dropped rather than kept for later.
     */
    private val _events = MutableSharedFlow<CategoriaEvent>()
    val events: SharedFlow<CategoriaEvent> = _events.asSharedFlow()

    // Los permisos se leen siempre de la sesión (no se cachean).
    val puedeCrear: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_CREAR_CATEGORIA)

    val puedeEditar: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_EDITAR_CATEGORIA)

    val puedeEliminar: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_ELIMINAR_CATEGORIA)

    // Requiere el permiso de eliminación física y además el rol ADMIN.
    val puedeEliminarFisico: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_ELIMINAR_FISICO_CATEGORIA) &&
            sessionManager.hasRole(AppRole.ADMIN)

    // 403 tiene mensaje fijo; si el backend no envía mensaje se usa el de defecto.
    private fun mensaje(e: BackendException, defecto: String): String =
        if (e.statusCode == 403) {
            "No tienes permiso para esta acción."
        } else {
            // A blank message, meaning empty or whitespace only, falls back to the default; for
            // example a 500 with mensaje "  " under loadCategorias yields "No se pudieron cargar
            // las categorías.".
            e.mensaje.ifBlank { defecto }
        }

    /**
     * Reloading the same department keeps the current items and selection and shows the spinner
     * only if the list is empty. Switching departments clears both. For example, with department 5
     * showing 3 items, loadCategorias(5) keeps them with isLoading false, while loadCategorias(7)
     * empties the list with isLoading true.
     */
    fun loadCategorias(departamentoId: Long) {
        val mismoDepartamento = _uiState.value.departamentoId == departamentoId
        _uiState.update {
            it.copy(
                items = if (mismoDepartamento) it.items else emptyList(),
                departamentoId = departamentoId,
                isLoading = !mismoDepartamento || it.items.isEmpty(),
                errorCarga = null,
                selected = if (mismoDepartamento) it.selected else null,
            )
        }

        // The last argument is the trailing lambda passed as ejecutar; its result is the items
        // given to onSuccess.
        ejecutarOperacion(
            bloquearPantalla = false,
            etiquetaOperacion = "listarCategorias",
            onSuccess = { items ->
                _uiState.update {
                    // Ignora respuestas de un departamento que ya no es el actual.
                    if (it.departamentoId != departamentoId) return@update it
                    // isRefreshing is also reset here because a refresh started earlier may still
                    // be pending when this load lands.
                    it.copy(items = items, isLoading = false, isRefreshing = false)
                }
            },
            onError = { error ->
                _uiState.update {
                    // Uses the same stale-department guard as onSuccess, so a failure for a
                    // department the user already left does not put an error on the current
                    // screen.
                    if (it.departamentoId != departamentoId) return@update it
                    it.copy(
                        isLoading = false,
                        errorCarga = mensaje(error, "No se pudieron cargar las categorías."),
                        isRefreshing = false,
                    )
                }
            },
        ) { repository.listarPorDepartamento(departamentoId) }
    }

    /**
     * Unlike loadCategorias, this leaves items and isLoading alone so the list stays visible while
     * reloading, and a failure is reported as an event instead of through errorCarga.
     */
    fun refresh(departamentoId: Long) {
        // Only one refresh can be pending at a time; a second pull while isRefreshing is true is
        // ignored.
        if (_uiState.value.isRefreshing) return

        _uiState.update {
            it.copy(errorCarga = null, isRefreshing = true)
        }

        ejecutarOperacion(
            bloquearPantalla = false,
            etiquetaOperacion = "recargarCategorias",
            onSuccess = { items ->
                _uiState.update {
                    // A result for a department that is no longer current is discarded whole,
                    // including isRefreshing.
                    if (it.departamentoId != departamentoId) return@update it
                    it.copy(items = items, isLoading = false, isRefreshing = false)
                }
            },
            onError = { error ->
                _uiState.update { it.copy(isRefreshing = false) }
                _events.emit(CategoriaEvent.CrearError(
                    mensaje(error, "No se pudieron recargar las categorías."),
                ))
            },
            ejecutar = { repository.listarPorDepartamento(departamentoId) },
        )
    }

    /**
     * Passing null clears the selection.
     */
    fun select(item: CategoriaProductoResponse?) {
        _uiState.update { it.copy(selected = item) }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun crearCategoria(request: CrearCategoriaProductoRequest) {
        // isSubmitting is shared by create, edit, deactivate, reactivate and hard delete, so a
        // second tap during any of them is ignored.
        if (_uiState.value.isSubmitting) return

        // Reutiliza la clave pendiente para que un reintento no duplique la creación.
        val clave = _uiState.value.idempotencyKey ?: Uuid.random().toString()

        // The key is stored before the call. onError and onCancel leave idempotencyKey untouched,
        // so the next crearCategoria sends the same key to repository.crear, and only onSuccess or
        // descartarClaveCreacion clears it.
        _uiState.update { it.copy(isSubmitting = true, idempotencyKey = clave) }

        ejecutarOperacion(
            bloquearPantalla = true,
            etiquetaOperacion = "crearCategoria",
            onSuccess = {
                _events.emit(CategoriaEvent.CrearSuccess)
                // Resuelto: libera la clave para la siguiente creación.
                _uiState.update { it.copy(isSubmitting = false, idempotencyKey = null) }
            },
            onError = { error ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    CategoriaEvent.CrearError(
                        mensaje(error, "No se pudo crear la categoría."),
                    )
                )
            },
            onCancel = { _uiState.update { it.copy(isSubmitting = false) } },
            ejecutar = { repository.crear(clave, request) },
        )
    }

    // Descarta la clave de creación pendiente para que la siguiente apertura
    // genere una clave nueva.
    fun descartarClaveCreacion() {
        // Without this, a later unrelated creation would reuse the key of an earlier failed or
        // cancelled attempt.
        _uiState.update { it.copy(idempotencyKey = null) }
    }

    /**
     * EDICIÓN: sin clave de idempotencia; isSubmitting evita envíos duplicados.
     */
    fun actualizarCategoria(categoriaId: Long, request: ActualizarCategoriaProductoRequest) {
        // Editing shares the isSubmitting guard with the other write operations, so an edit cannot
        // start while a create or delete is pending.
        if (_uiState.value.isSubmitting) return

        _uiState.update { it.copy(isSubmitting = true) }

        ejecutarOperacion(
            bloquearPantalla = true,
            etiquetaOperacion = "actualizarCategoria",
            onSuccess = {
                _events.emit(CategoriaEvent.EditarSuccess)
                _uiState.update { it.copy(isSubmitting = false) }
            },
            onError = { error ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    CategoriaEvent.EditarError(
                        mensaje(error, "No se pudo actualizar la categoría."),
                    )
                )
            },
            onCancel = { _uiState.update { it.copy(isSubmitting = false) } },
            ejecutar = { repository.actualizar(categoriaId, request) },
        )
    }

    /**
     * Sends repository.eliminar and reports it as a deactivation. On success the listed items are
     * not changed here, so any visible status only updates after a later reload.
     */
    fun eliminar(id: Long) {
        if (_uiState.value.isSubmitting) return

        _uiState.update { it.copy(isSubmitting = true) }

        ejecutarOperacion(
            bloquearPantalla = true,
            etiquetaOperacion = "desactivarCategoria",
            onSuccess = {
                _events.emit(CategoriaEvent.DesactivarSuccess)
                _uiState.update { state ->
                    // La lista no se modifica; solo se limpia la selección.
                    val seleccion = if (state.selected?.id == id) null else state.selected
                    // The selection is cleared only when it is the category just acted on; any
                    // other selection stays as it was.
                    state.copy(selected = seleccion, isSubmitting = false)
                }
            },
            onError = { error ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    CategoriaEvent.DesactivarError(
                        mensaje(error, "No se pudo desactivar la categoría."),
                    )
                )
            },
            onCancel = { _uiState.update { it.copy(isSubmitting = false) } },
            ejecutar = { repository.eliminar(id) },
        )
    }

    /** REACTIVA una categoría desactivada. */
    fun reactivar(id: Long) {
        // On success this emits RefreshList and leaves items untouched, leaving the reload to
        // whoever collects the event. Failures are reported with DesactivarError.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            bloquearPantalla = true,
            etiquetaOperacion = "reactivarCategoria",
            onSuccess = {
                _events.emit(CategoriaEvent.RefreshList)
                _uiState.update { it.copy(isSubmitting = false) }
            },
            onError = { error ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    CategoriaEvent.DesactivarError(
                        mensaje(error, "No se pudo reactivar la categoría."),
                    )
                )
            },
            onCancel = { _uiState.update { it.copy(isSubmitting = false) } },
            ejecutar = { repository.reactivar(id) },
        )
    }

    /** ELIMINA DEFINITIVAMENTE la categoría. */
    fun eliminarFisico(id: Long) {
        // Same flow as eliminar, but with its own success and error events. The permission
        // properties above are not read inside this method.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            bloquearPantalla = true,
            etiquetaOperacion = "eliminarFisicoCategoria",
            onSuccess = {
                _events.emit(CategoriaEvent.EliminarFisicoSuccess)
                _uiState.update { state ->
                    val seleccion = if (state.selected?.id == id) null else state.selected
                    // As in eliminar, only the selection is cleared and the list is left as it is.
                    state.copy(selected = seleccion, isSubmitting = false)
                }
            },
            onError = { error ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(
                    CategoriaEvent.EliminarFisicoError(
                        mensaje(error, "No se pudo eliminar la categoría."),
                    )
                )
            },
            onCancel = { _uiState.update { it.copy(isSubmitting = false) } },
            ejecutar = { repository.eliminarFisico(id) },
        )
    }

    // ── FORMULARIO ─────────────────────────────────────────────────

    fun cargarCategoriaParaEditar(id: Long) {
        // The previous categoriaEnEdicion is cleared first, so the form never shows another
        // category's data while the new one loads.
        _uiState.update { it.copy(categoriaEnEdicion = null, isLoadingEdicion = true, errorEdicion = null) }

        ejecutarOperacion(
            bloquearPantalla = false,
            etiquetaOperacion = "detalleCategoria",
            onSuccess = { categoria ->
                _uiState.update { it.copy(isLoadingEdicion = false, categoriaEnEdicion = categoria) }
            },
            onError = { error ->
                _uiState.update {
                    // On failure categoriaEnEdicion stays null, and errorEdicion carries the
                    // message for the form.
                    it.copy(
                        isLoadingEdicion = false,
                        errorEdicion = mensaje(error, "No se pudo cargar la categoría."),
                    )
                }
            },
            ejecutar = { repository.obtenerPorId(id) },
        )
    }

    /**
     * Resets the form fields to the state they have before any load.
     */
    fun cancelarEdicionCategoria() {
        _uiState.update {
            it.copy(categoriaEnEdicion = null, errorEdicion = null, isLoadingEdicion = false)
        }
    }

    // ── PROPIEDADES ────────────────────────────────────────────────

    /**
     * Carga las propiedades finales de la categoría (separadas en heredadas del
     * departamento y propias) y luego el catálogo de activas para el picker de asignación.
     */
    fun cargarPropiedadesCategoria(categoriaId: Long) {
        // All three lists are emptied before loading, so properties of a previously opened
        // category never show while the new ones load.
        _uiState.update {
            // Estado inicial del contexto: limpia las listas anteriores.
            it.copy(
                isLoadingPropiedades = true,
                propiedadesHeredadas = emptyList(),
                propiedadesPropias = emptyList(),
                propiedadesDisponibles = emptyList(),
                errorPropiedades = null,
            )
        }

        // ejecutar runs two calls one after the other, the category's final properties and then
        // the active catalog, and returns Pair(Pair(heredadas, propias), disponibles); a failure
        // in either call goes to onError. partition puts entries whose origen is exactly
        // "DEPARTAMENTO" in heredadas and every other origen in propias. For example, finals with
        // ids 1 (DEPARTAMENTO) and 4 (CATEGORIA) against a catalog of 1, 4 and 7 give heredadas
        // [1], propias [4] and disponibles [7].
        ejecutarOperacion(
            bloquearPantalla = false,
            etiquetaOperacion = "propiedadesCategoria",
            onSuccess = { (partes, disponibles) ->
                _uiState.update {
                    it.copy(
                        isLoadingPropiedades = false,
                        propiedadesHeredadas = partes.first,
                        propiedadesPropias = partes.second,
                        propiedadesDisponibles = disponibles,
                    )
                }
            },
            onError = { error ->
                _uiState.update {
                    // On error all three lists stay as the empty lists set above.
                    it.copy(
                        isLoadingPropiedades = false,
                        errorPropiedades = mensaje(
                            error,
                            "No se pudieron cargar las propiedades.",
                        ),
                    )
                }
            },
            ejecutar = {
                val finales = repository.listarPropiedadesFinales(categoriaId)
                val catalogo = propiedadRepository.listarActivas()
                // Filtra del catálogo las que ya aplican a la categoría para no ofrecerlas.
                val asignadasIds = finales.map { it.propiedadId }.toSet()
                finales.partition { it.origen == "DEPARTAMENTO" } to
                    catalogo.filter { it.id !in asignadasIds }
            },
        )
    }

    /** Asigna varias propiedades a la categoría. Lista vacía no hace nada. BLOQUEA
     * TODA la pantalla. */
    fun asignarPropiedadesCategoria(categoriaId: Long, propiedadesIds: List<Long>) {
        // Property changes use their own isSubmittingPropiedades flag, separate from isSubmitting,
        // so they only block other property changes.
        if (propiedadesIds.isEmpty() || _uiState.value.isSubmittingPropiedades) return

        // The flag is set before the call and cleared in onSuccess, onError and onCancel.
        _uiState.update { it.copy(isSubmittingPropiedades = true) }

        ejecutarOperacion(
            bloquearPantalla = true,
            etiquetaOperacion = "asignarPropiedadesCategoria",
            onSuccess = {
                _events.emit(CategoriaEvent.PropiedadesAsignarSuccess)
                // Mueve del catálogo disponible a la lista PROPIA (ordenada por id).
                val asignadas = _uiState.value.propiedadesDisponibles
                    .filter { it.id in propiedadesIds }
                    .map { it.aPropiedadAsignada("CATEGORIA") }
                _uiState.update {
                    // The new rows are built from propiedadesDisponibles as it was before this
                    // update. An id sent to the server but not present in that list adds no local
                    // row. For example, with disponibles [2, 5, 9] and ids [5, 9], propias gains 5
                    // and 9 with origen "CATEGORIA", re-sorted by propiedadId, and disponibles
                    // becomes [2].
                    it.copy(
                        isSubmittingPropiedades = false,
                        propiedadesPropias = (it.propiedadesPropias + asignadas).sortedBy { p -> p.propiedadId },
                        propiedadesDisponibles = it.propiedadesDisponibles.filterNot { p -> p.id in propiedadesIds },
                    )
                }
            },
            onError = { error ->
                _uiState.update { it.copy(isSubmittingPropiedades = false) }
                _events.emit(
                    CategoriaEvent.PropiedadesAsignarError(
                        mensaje(error, "No se pudieron asignar las propiedades."),
                    ),
                )
            },
            onCancel = { _uiState.update { it.copy(isSubmittingPropiedades = false) } },
            ejecutar = { repository.asignarPropiedades(categoriaId, AsignarPropiedadesCategoriaRequest(propiedadesIds)) },
        )
    }

    /**
     * Quita una propiedad PROPIA de la categoría. Reflejo local: vuelve a
     * disponibles. BLOQUEA TODA la pantalla.
     */
    fun quitarPropiedadCategoria(categoriaId: Long, propiedadId: Long) {
        // No check that the property is PROPIA; the server call is sent with any propiedadId.
        if (_uiState.value.isSubmittingPropiedades) return

        _uiState.update { it.copy(isSubmittingPropiedades = true) }

        ejecutarOperacion(
            bloquearPantalla = true,
            etiquetaOperacion = "quitarPropiedadCategoria",
            onSuccess = {
                _events.emit(CategoriaEvent.PropiedadesQuitarSuccess)
                val removida = _uiState.value.propiedadesPropias.firstOrNull { it.propiedadId == propiedadId }
                _uiState.update {
                    // removida is looked up before the update. If the id is not in
                    // propiedadesPropias, only the filter runs and nothing is added back to
                    // disponibles.
                    it.copy(
                        isSubmittingPropiedades = false,
                        propiedadesPropias = it.propiedadesPropias.filterNot { p -> p.propiedadId == propiedadId },
                        // La propiedad quitada vuelve a disponibles respetando orden asc por id.
                        propiedadesDisponibles = if (removida != null) {
                            (it.propiedadesDisponibles + removida.aPropiedadProducto()).sortedBy { prop -> prop.id }
                        } else {
                            // When no matching PROPIA row existed, disponibles is kept unchanged
                            // rather than re-sorted.
                            it.propiedadesDisponibles
                        },
                    )
                }
            },
            onError = { error ->
                _uiState.update { it.copy(isSubmittingPropiedades = false) }
                _events.emit(
                    CategoriaEvent.PropiedadesQuitarError(
                        mensaje(error, "No se pudo quitar la propiedad."),
                    ),
                )
            },
            onCancel = { _uiState.update { it.copy(isSubmittingPropiedades = false) } },
            ejecutar = { repository.eliminarAsignacionCategoria(categoriaId, propiedadId) },
        )
    }
}
