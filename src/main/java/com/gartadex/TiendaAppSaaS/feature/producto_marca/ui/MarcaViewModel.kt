/*
 * Drives the brand screens: it keeps one MarcaProductoUiState in a StateFlow, sends one-off
 * results as MarcaProductoEvent values on a SharedFlow, and runs every repository call inside
 * ejecutarOperacion from BaseViewModel, whose block result reaches onSuccess and whose
 * BackendException reaches onError. Each action sets a busy flag in the state before the call and
 * clears it again in every callback it passes. Create, update, deactivate, hard delete and
 * reactivate share isSubmitting, so a second one is ignored while the first is in flight. Image
 * uploads are gated by subiendoImagen instead.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import co.touchlab.kermit.Logger
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.CatalogoProducto
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosAsociadosEstado
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.ActualizarMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.CrearMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_marca.domain.MarcaProductoRepository
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The opt-in is required for kotlin.uuid.Uuid, which builds the idempotency key for creation.
 */
@OptIn(ExperimentalUuidApi::class)
class MarcaViewModel(
    private val repository: MarcaProductoRepository,
    private val sessionManager: SessionManager,
    productoRepository: ProductoRepository? = null,
) : BaseViewModel() {

    // Estado de los productos asociados a la marca.
    internal val productosAsociados = ProductosAsociadosEstado(
        productoRepository,
        viewModelScope,
        CatalogoProducto.MARCA,
    )

    /**
     * These are getters, so each read asks SessionManager again and reflects the current session
     * rather than the one at construction.
     */
    val puedeCrear: Boolean get() = sessionManager.hasPermission(AppPermission.PUEDE_CREAR_MARCA)
    val puedeEditar: Boolean get() = sessionManager.hasPermission(AppPermission.PUEDE_EDITAR_MARCA)
    // Desactivar y eliminar (físico) son permisos independientes.
    val puedeDesactivar: Boolean get() = sessionManager.hasPermission(AppPermission.PUEDE_ELIMINAR_MARCA)
    /**
     * Both conditions must hold: the hard-delete permission alone is not enough without the ADMIN
     * role.
     */
    val puedeEliminar: Boolean get() =
        sessionManager.hasPermission(AppPermission.PUEDE_ELIMINAR_FISICO_MARCA)
            && sessionManager.hasRole(AppRole.ADMIN)

    /**
     * Only this class writes the state; the UI reads the read-only view below.
     */
    private val _uiState = MutableStateFlow(MarcaProductoUiState())
    val uiState: StateFlow<MarcaProductoUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until current collectors take the event, and an
     * event emitted while nothing collects is lost.
     */
    private val _events = MutableSharedFlow<MarcaProductoEvent>()
    val events: SharedFlow<MarcaProductoEvent> = _events.asSharedFlow()

    /**
     * The 403 check comes first, so a forbidden response shows the fixed text even if the backend
     * sent a message; e.g. status 409 with message "Duplicada" shows "Duplicada", while status 500
     * with a blank message shows the caller's default.
     */
    private fun mensaje(e: BackendException, defecto: String): String = when {
        e.statusCode == 403 -> "No tienes permiso para esta acción."
        e.mensaje.isBlank() -> defecto
        else -> e.mensaje
    }

    /**
     * The spinner is shown only when the list is empty, so reloading over existing items keeps
     * them visible; errors land in errorCarga for the screen to display.
     */
    fun load() {
        _uiState.update { it.copy(isLoading = it.items.isEmpty(), errorCarga = null) }
        ejecutarOperacion(
            procesarSignIn = false,
            operacion = "listarMarcas",
            onSuccess = { marcas ->
                _uiState.update { it.copy(items = marcas, isLoading = false, isRefreshing = false) }
            },
            onError = { e ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorCarga = mensaje(e, "No se pudieron cargar las marcas."),
                    )
                }
            },
        ) {
            // Sorting by nombre here gives both load and refresh the same order before onSuccess
            // stores the list.
            repository.listarActivas()
                .sortedBy { it.nombre }
        }
    }

    /**
     * Ignored while a refresh runs. On failure the current items stay and the error goes out as a
     * CrearError event instead of errorCarga.
     */
    fun refresh() {
        if (_uiState.value.isRefreshing) return
        _uiState.update { it.copy(isRefreshing = true, errorCarga = null) }
        ejecutarOperacion(
            procesarSignIn = false,
            operacion = "recargarMarcas",
            onSuccess = { marcas ->
                _uiState.update { it.copy(items = marcas, isLoading = false, isRefreshing = false) }
            },
            onError = { e ->
                _uiState.update { it.copy(isRefreshing = false) }
                _events.emit(MarcaProductoEvent.CrearError(mensaje(e, "No se pudieron recargar las marcas.")))
            },
        ) {
            repository.listarActivas()
                .sortedBy { it.nombre }
        }
    }

    /**
     * Passing null clears the selection.
     */
    fun select(item: MarcaComboResponse?) {
        _uiState.update { it.copy(selected = item) }
    }

    /**
     * Crea la marca y, si [imagen] viene, sube su foto como segundo paso. Si el paso 2
     * falla la marca YA EXISTE: se avisa con `CrearSuccess` + `ImagenFallida` y el form se
     * cierra igual.
     */
    fun crearMarcaConImagen(nombre: String, descripcion: String?, imagen: ImagenMarcaPendiente?) {
        // Blocks a double submit, including one from update, delete or reactivate.
        if (_uiState.value.isSubmitting) return
        // A key left by an earlier failed attempt is reused, because onError keeps it; only
        // success or descartarClaveCreacion clears it, so a retry sends the same key.
        val key = _uiState.value.idempotencyKey ?: Uuid.random().toString()
        // subiendoImagen is set only when an image comes, which also makes actualizarImagenMarca
        // ignore calls until this finishes.
        _uiState.update { it.copy(isSubmitting = true, idempotencyKey = key, subiendoImagen = imagen != null) }
        ejecutarOperacion(
            procesarSignIn = true,
            operacion = "crearMarca",
            onSuccess = {
                _events.emit(MarcaProductoEvent.CrearSuccess)
                _uiState.update { it.copy(isSubmitting = false, idempotencyKey = null, subiendoImagen = false) }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false, subiendoImagen = false) }
                _events.emit(MarcaProductoEvent.CrearError(mensaje(e, "No se pudo crear la marca.")))
            },
            onCerrarSesion = {
                _uiState.update { it.copy(isSubmitting = false, subiendoImagen = false) }
            },
        ) {
            // A blank descripcion is sent as null, e.g. "   " becomes null.
            val marca = repository.crearMarca(
                key,
                CrearMarcaRequest(nombre = nombre, descripcion = descripcion?.ifBlank { null }),
                null,
            )
            if (imagen != null) {
                // Image errors are caught inside the block so it still completes: onSuccess then
                // emits CrearSuccess and clears the key, after ImagenActualizadaError was already
                // emitted here.
                try {
                    repository.actualizarImagen(marca.id, procesar(imagen))
                } catch (e: BackendException) {
                    Logger.w(e, "MarcaViewModel") { "crear_marca_imagen_fallo: id=${marca.id} status=${e.statusCode}" }
                    _events.emit(MarcaProductoEvent.ImagenActualizadaError(mensaje(e, "La marca se creó, pero no se pudo subir su imagen. Podrás agregarla después editando la marca.")))
                } catch (e: CancellationException) {
                    // Rethrown so cancellation still stops the coroutine instead of falling into
                    // the generic catch below.
                    throw e
                } catch (e: Exception) {
                    // Any other failure, such as one in procesar, gets a fixed message, since
                    // there is no status code to map.
                    Logger.w(e, "MarcaViewModel") { "crear_marca_imagen_error: id=${marca.id}" }
                    _events.emit(MarcaProductoEvent.ImagenActualizadaError("La marca se creó, pero no se pudo subir su imagen. Podrás agregarla después editando la marca."))
                }
            }
        }
    }

    /**
     * Descarta la clave de creación para que la próxima creación use una clave nueva.
     */
    fun descartarClaveCreacion() {
        // Clears only the key; isSubmitting and the form state are untouched.
        _uiState.update { it.copy(idempotencyKey = null) }
    }

    fun actualizarMarca(id: Long, request: ActualizarMarcaRequest) {
        // Shares isSubmitting with create and the delete actions, so none can overlap this one.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            procesarSignIn = true,
            operacion = "actualizarMarca",
            onSuccess = {
                _events.emit(MarcaProductoEvent.EditarSuccess)
                _uiState.update { it.copy(isSubmitting = false) }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(MarcaProductoEvent.EditarError(mensaje(e, "No se pudo actualizar la marca.")))
            },
            onCerrarSesion = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
        ) {
            repository.actualizarMarca(id, request)
        }
    }

    /** Nunca toca ni regenera la clave de creación. */
    fun actualizarImagenMarca(marcaId: Long, imagen: ImagenMarcaPendiente) {
        // Guarded only by subiendoImagen, so this can run while another isSubmitting action is
        // pending.
        if (_uiState.value.subiendoImagen) return
        _uiState.update { it.copy(subiendoImagen = true) }
        ejecutarOperacion(
            procesarSignIn = true,
            operacion = "actualizarImagenMarca",
            onSuccess = {
                _events.emit(MarcaProductoEvent.ImagenActualizadaSuccess)
                _uiState.update { it.copy(subiendoImagen = false) }
            },
            onError = { e ->
                _uiState.update { it.copy(subiendoImagen = false) }
                _events.emit(MarcaProductoEvent.ImagenActualizadaError(mensaje(e, "No se pudo actualizar la imagen de la marca.")))
            },
            onCerrarSesion = {
                _uiState.update { it.copy(subiendoImagen = false) }
            },
        ) {
            repository.actualizarImagen(marcaId, procesar(imagen))
        }
    }

    // Trabajo de CPU fuera del hilo de UI.
    private suspend fun procesar(imagen: ImagenMarcaPendiente): ByteArray =
        withContext(Dispatchers.Default) {
            // procesarImagen runs on Dispatchers.Default and its bytes are what the repository
            // uploads.
            procesarImagen(imagen)
        }

    fun cargarMarcaParaEditar(id: Long) {
        // The previous detail is cleared first so the form never shows a stale brand while the new
        // one loads. There is no guard, so overlapping calls each write their own result.
        _uiState.update { it.copy(isLoadingEdicion = true, errorEdicion = null, marcaEnEdicion = null) }
        ejecutarOperacion(
            procesarSignIn = false,
            operacion = "detalleMarca",
            onSuccess = { detalle ->
                _uiState.update { it.copy(marcaEnEdicion = detalle, isLoadingEdicion = false) }
            },
            onError = { e ->
                _uiState.update { it.copy(isLoadingEdicion = false, errorEdicion = mensaje(e, "No se pudo cargar la marca.")) }
            },
        ) {
            repository.obtenerPorId(id)
        }
    }

    /**
     * Resets all three edit fields together, leaving the list and selection alone.
     */
    fun cancelarEdicion() {
        _uiState.update { it.copy(marcaEnEdicion = null, isLoadingEdicion = false, errorEdicion = null) }
    }

    /**
     * Soft delete (operation "desactivarMarca"): success emits RefreshList rather than
     * EliminarSuccess and drops the selection only on an id match, e.g. selected id 7 and
     * eliminar(7) gives null, while eliminar(3) keeps 7 selected.
     */
    fun eliminar(id: Long) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            procesarSignIn = true,
            operacion = "desactivarMarca",
            onSuccess = {
                _events.emit(MarcaProductoEvent.RefreshList)
                // Solo limpia la selección si era la marca desactivada.
                _uiState.update { state ->
                    state.copy(isSubmitting = false, selected = state.selected?.takeIf { it.id != id })
                }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(MarcaProductoEvent.EliminarError(mensaje(e, "No se pudo eliminar la marca.")))
            },
            onCerrarSesion = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
        ) {
            repository.eliminarMarca(id)
        }
    }

    /**
     * Borrado físico: elimina definitivamente la marca.
     */
    fun eliminarFisico(id: Long) {
        // Unlike eliminar, success emits EliminarSuccess; the selection rule is the same.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            procesarSignIn = true,
            operacion = "eliminarFisicoMarca",
            onSuccess = {
                _events.emit(MarcaProductoEvent.EliminarSuccess)
                _uiState.update { state ->
                    state.copy(isSubmitting = false, selected = state.selected?.takeIf { it.id != id })
                }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(MarcaProductoEvent.EliminarError(mensaje(e, "No se pudo eliminar la marca.")))
            },
            onCerrarSesion = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
        ) {
            repository.eliminarMarcaFisicamente(id)
        }
    }

    /**
     * Success asks for a list refresh, and failures are reported through EliminarError with a
     * reactivation message.
     */
    fun reactivar(id: Long) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            procesarSignIn = true,
            operacion = "reactivarMarca",
            onSuccess = {
                _events.emit(MarcaProductoEvent.RefreshList)
                _uiState.update { it.copy(isSubmitting = false) }
            },
            onError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                _events.emit(MarcaProductoEvent.EliminarError(mensaje(e, "No se pudo reactivar la marca.")))
            },
            onCerrarSesion = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
        ) {
            repository.reactivarMarca(id)
        }
    }
}
