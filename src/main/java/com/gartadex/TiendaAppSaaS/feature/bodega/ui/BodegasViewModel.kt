/*
 * Drives the warehouse screen: a list loaded from BodegaRepository, plus a side panel that shows
 * either one warehouse's detail or a create/edit form. It also handles list actions (set as main,
 * activate, deactivate, delete), where deactivate and delete go through a confirmation step first.
 * Every change is written into one immutable BodegasUiState inside a MutableStateFlow, and each
 * repository call runs through ejecutarOperacion with success, error and final callbacks. Two
 * generation counters tag list and detail requests so that only the latest reply of each kind
 * writes to state. isSubmitting locks the panel while a save runs, accionEnCursoId allows one list
 * action at a time, and cargarSiEsNecesario is the entry point for the first load.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.ActualizarBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.CrearBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.bodega.model.BodegaPanelMode
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel del listado de bodegas: lista + panel lateral de
 * detalle/edición, carga perezosa según permiso, gating por
 * [AppPermission.BODEGAS_*] y contadores de generación (lista, detalle)
 * para descartar respuestas obsoletas.
 *
 * Idempotencia de creación: la key se genera UNA VEZ por intento en
 * [guardarCrear] y se reutiliza en los reintentos.
 */
class BodegasViewModel(
    private val repository: BodegaRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {

    /**
     * Single source of truth for the screen; every mutation goes through update with copy, so each
     * change replaces the whole state atomically instead of mutating fields one by one.
     */
    private val _uiState = MutableStateFlow(BodegasUiState())
    val uiState: StateFlow<BodegasUiState> = _uiState.asStateFlow()

    /**
     * Set before the permission check, so the first call decides the outcome: without BODEGAS_VER
     * the screen is marked sinPermiso once, and later calls return immediately even if permissions
     * change afterwards.
     */
    private var cargaInicialEjecutada = false

    /**
     * Incremented on every list request, and each callback compares its captured value with the
     * current one. Example: a refresh takes gen 1, then a save triggers cargar with gen 2; if the
     * gen 1 reply arrives last it is ignored, so older data never overwrites newer data.
     */
    private var listaGeneracion = 0
    /**
     * Same scheme for the detail panel, but quitarDelPanel and abrirCrear also bump it without
     * starting a request. That makes any detail reply still in flight be dropped once the panel
     * closes or switches to create mode.
     */
    private var detalleGeneracion = 0

    // Se genera una vez por intento de creación y se reutiliza en los
    // reintentos.
    private var crearKey: String? = null

    /* ===================== Permisos ===================== */

    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.BODEGAS_VER)
    /**
     * These getters ask sessionManager on every read, so each action checks the permissions
     * current at call time; the private save and action methods check again before calling the
     * repository.
     */
    val puedeCrear: Boolean get() = sessionManager.hasPermission(AppPermission.BODEGAS_CREAR)
    val puedeEditar: Boolean get() = sessionManager.hasPermission(AppPermission.BODEGAS_EDITAR)
    val puedeEliminar: Boolean get() = sessionManager.hasPermission(AppPermission.BODEGAS_ELIMINAR)

    /* ===================== Carga ===================== */

    /** Carga inicial de la lista cuando el usuario tiene permiso de ver. */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true

        if (!puedeVer) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        cargar()
    }

    fun updateBusqueda(texto: String) {
        _uiState.update { it.copy(busqueda = texto) }
    }

    fun limpiarBusqueda() {
        _uiState.update { it.copy(busqueda = "") }
    }

    fun refresh() {
        // Ignored while a list load is in progress so refreshes do not stack. cargar itself has no
        // such guard, so saves and actions can still start a newer load that supersedes the
        // running one.
        if (!puedeVer || _uiState.value.isLoading) return
        cargar()
    }

    private fun cargar() {
        val gen = ++listaGeneracion
        // error is cleared when the load starts so an earlier failure does not persist through a
        // new attempt.
        _uiState.update { it.copy(isLoading = true, error = null) }

        ejecutarOperacion(
            false,
            tag = "listarBodegas",
            onSuccess = { items ->
                if (gen != listaGeneracion) return@ejecutarOperacion
                _uiState.update {
                    // A successful load also resets sinPermiso, so a screen previously marked
                    // forbidden by a 403 recovers once the list comes back.
                    it.copy(
                        items = items,
                        isLoading = false,
                        cargado = true,
                        sinPermiso = false,
                        error = null,
                    )
                }
            },
            onError = { exception ->
                if (gen != listaGeneracion) return@ejecutarOperacion
                manejarErrorLista(exception)
            },
            onFinally = {
                if (gen != listaGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(isLoading = false) }
            },
            block = { repository.listar() },
        )
    }

    private fun manejarErrorLista(e: BackendException) {
        // Plan-limit errors open the dialog and still fall through to set the inline list error. A
        // plain 403 only flags sinPermiso and returns, so no error text is set. Any other failure
        // stores the backend message, or the fallback text when that message is blank.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        _uiState.update {
            it.copy(error = e.mensaje.ifBlank { "No se pudo cargar la lista de bodegas" })
        }
    }

    /** Emite un mensaje efímero al overlay global del shell, si hay bus conectado. */
    private fun avisar(mensaje: UiMessage) {
        uiMessageBus?.emit(mensaje)
    }

    /* ===================== Panel: navegación ===================== */

    fun seleccionar(id: Long) {
        val state = _uiState.value
        // No navigation happens while a save is running, so the form being submitted stays in
        // place.
        if (state.isSubmitting) return
        // Clicking the row that is already open in detail mode does nothing; clicking it while it
        // is being edited switches back to detail and reloads it.
        if (state.selectedId == id && state.panelMode == BodegaPanelMode.DETALLE) return

        // Si ya era la seleccionada, se conserva el detalle mientras recarga.
        val misma = state.selectedId == id

        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = BodegaPanelMode.DETALLE,
                errorGuardar = null,
            )
        }
        // misma is true only when the same id was already selected in another mode, such as
        // EDITAR, so the existing detail stays visible during the reload; selecting a different id
        // starts from an empty detail.
        cargarDetalle(id, conservarDetalle = misma)
    }

    fun cerrarPanel() {
        if (_uiState.value.isSubmitting) return
        quitarDelPanel()
    }

    /** Cierra el panel SIN verificar [BodegasUiState.isSubmitting] (para post-éxito). */
    private fun quitarDelPanel() {
        // Bumping the counter invalidates any pending detail load so it cannot repopulate the
        // panel after it has been cleared.
        detalleGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = BodegaPanelMode.NONE,
                detalle = null,
                detalleError = null,
                errorGuardar = null,
            )
        }
    }

    /** Recarga el detalle de la seleccionada conservando datos previos. */
    fun refreshPanel() {
        val state = _uiState.value
        val seleccionada = state.selectedId ?: return
        // Skipped unless the panel is showing detail and no detail load is running, so repeated
        // refreshes do not overlap.
        if (state.panelMode != BodegaPanelMode.DETALLE || state.isDetalleLoading) return
        cargarDetalle(seleccionada, conservarDetalle = true)
    }

    /** Reintento desde el estado de error del detalle. */
    fun reintentarDetalle() {
        val seleccionada = _uiState.value.selectedId ?: return
        // Passes conservarDetalle false so the retry starts from an empty detail rather than from
        // whatever was held before.
        cargarDetalle(seleccionada, conservarDetalle = false)
    }

    private fun cargarDetalle(id: Long, conservarDetalle: Boolean) {
        val gen = ++detalleGeneracion
        _uiState.update {
            // With conservarDetalle, the previous detail is kept only if it belongs to the same
            // id, so another warehouse's data never appears under this selection.
            it.copy(
                detalle = if (conservarDetalle) it.detalle?.takeIf { d -> d.id == id } else null,
                isDetalleLoading = true,
                detalleError = null,
            )
        }

        ejecutarOperacion(
            false,
            tag = "detalleBodega",
            onSuccess = { detalle ->
                if (gen != detalleGeneracion) return@ejecutarOperacion
                _uiState.update {
                    // Besides the generation check, the reply is dropped if the selection moved to
                    // another id in the meantime.
                    if (it.selectedId != id) return@update it
                    it.copy(
                        detalle = detalle,
                        isDetalleLoading = false,
                        detalleError = null,
                    )
                }
            },
            onError = { exception ->
                if (exception.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(exception)
                if (gen == detalleGeneracion) {
                    // The plan-limit dialog above is shown even for a superseded request, while
                    // detalleError is written only for the current one; isDetalleLoading is reset
                    // in onFinally, not here.
                    _uiState.update {
                        it.copy(
                            detalleError = exception.mensaje.ifBlank { "No se pudo cargar la bodega" },
                        )
                    }
                }
            },
            onFinally = {
                if (gen != detalleGeneracion) return@ejecutarOperacion
                _uiState.update {
                    // Loading is cleared only if the panel still shows this id.
                    if (it.selectedId == id) it.copy(isDetalleLoading = false) else it
                }
            },
            block = { repository.obtener(id) },
        )
    }

    /* ===================== Panel: formulario ===================== */

    /**
     * Maneja el botón atrás con reglas simples: en modo Crear cierra el
     * panel; en Editar vuelve al detalle. Devuelve `true` cuando el evento
     * fue consumido y `false` cuando ya no hay nada que retroceder.
     */
    fun atras(): Boolean {
        val state = _uiState.value
        // While saving, the back event is consumed but does nothing, so the user cannot leave the
        // form mid-request.
        if (state.isSubmitting) return true
        // In DETALLE or NONE mode it returns false, leaving the event unconsumed.
        return when (state.panelMode) {
            BodegaPanelMode.CREAR -> {
                cerrarPanel()
                true
            }
            BodegaPanelMode.EDITAR -> {
                volverADetalle()
                true
            }
            else -> false
        }
    }

    fun volverADetalle() {
        val state = _uiState.value
        if (state.isSubmitting) return
        // With nothing selected there is no detail to return to, so the panel is closed instead.
        val seleccionada = state.selectedId ?: run {
            cerrarPanel()
            return
        }
        _uiState.update { it.copy(panelMode = BodegaPanelMode.DETALLE, errorGuardar = null) }
        // Detail is fetched only when the held detail is missing or belongs to another id, for
        // example after editing straight from a list row that was never opened.
        if (state.detalle?.id != seleccionada) {
            cargarDetalle(seleccionada, conservarDetalle = false)
        }
    }

    fun abrirCrear() {
        if (!puedeCrear || _uiState.value.isSubmitting) return
        // Clearing the key makes the first save of this new form generate a fresh idempotency key.
        // It is otherwise cleared only after a create succeeds, so failed saves keep retrying with
        // the same key.
        crearKey = null
        detalleGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = BodegaPanelMode.CREAR,
                detalle = null,
                detalleError = null,
                form = BodegaFormState(),
                errorGuardar = null,
            )
        }
    }

    fun abrirEditar(id: Long) {
        if (!puedeEditar || _uiState.value.isSubmitting) return
        val state = _uiState.value
        val detalleReutilizable = state.detalle?.takeIf { it.id == id }
        val resumen = state.items.firstOrNull { it.id == id }
        // The form is prefilled from the richest source available: first the loaded detail when it
        // matches id, then the list summary, then an empty form. The summary carries no ubicacion
        // or descripcion, so those fields stay at their BodegaFormState defaults.
        val form = when {
            detalleReutilizable != null -> detalleReutilizable.toFormState()
            resumen != null -> BodegaFormState(
                codigo = resumen.codigo,
                nombre = resumen.nombre,
                tipoBodega = resumen.tipoBodega,
                permiteVentaDirecta = resumen.permiteVentaDirecta,
                esPrincipal = resumen.esPrincipal,
            )
            else -> BodegaFormState()
        }
        // Unlike seleccionar, this starts no detail load and leaves detalle as it is;
        // volverADetalle later fetches the detail if it does not match.
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = BodegaPanelMode.EDITAR,
                form = form,
                errorGuardar = null,
            )
        }
    }

    fun updateForm(transform: (BodegaFormState) -> BodegaFormState) {
        // Any edit clears the save error, so a message from a failed attempt disappears as soon as
        // the user changes a field.
        _uiState.update { it.copy(form = transform(it.form), errorGuardar = null) }
    }

    fun guardar() {
        val state = _uiState.value
        if (state.isSubmitting) return
        // Revalidar al enviar el formulario.
        val formValidado = state.form.validar()
        // The validated form is stored even when it is invalid, so field errors become visible;
        // nothing is sent unless esValido.
        _uiState.update { it.copy(form = formValidado) }
        if (!formValidado.esValido) return
        when (state.panelMode) {
            BodegaPanelMode.CREAR -> guardarCrear(formValidado)
            // EDITAR mode with no selected id sends nothing.
            BodegaPanelMode.EDITAR -> state.selectedId?.let { guardarEditar(it, formValidado) }
            else -> return
        }
    }

    @OptIn(ExperimentalUuidApi::class)
    private fun guardarCrear(form: BodegaFormState) {
        if (!puedeCrear) return
        // Una key por intento de creación, reutilizada en reintentos.
        val key = crearKey ?: Uuid.random().toString().also { crearKey = it }
        // Text fields are trimmed. Empty ubicacion and descripcion become null, and esPrincipal is
        // sent only when true, otherwise null. Example: ubicacion "  " is sent as null, and nombre
        // " Norte " is sent as "Norte".
        val request = CrearBodegaRequest(
            codigo = form.codigo.trim(),
            nombre = form.nombre.trim(),
            tipoBodega = form.tipoBodega,
            ubicacion = form.ubicacion.trim().ifBlank { null },
            descripcion = form.descripcion.trim().ifBlank { null },
            permiteVentaDirecta = form.permiteVentaDirecta,
            esPrincipal = form.esPrincipal.takeIf { it },
        )

        // isSubmitting blocks navigation, back and a second guardar until the request finishes.
        _uiState.update { it.copy(isSubmitting = true, errorGuardar = null) }
        ejecutarOperacion(
            true,
            tag = "crearBodega",
            onSuccess = { creada ->
                // Quitar la key consumida para que el siguiente intento
                // genere una nueva.
                crearKey = null
                _uiState.update {
                    // After creating, the panel switches to the new warehouse's detail and the
                    // form resets; the detail and the list are then reloaded so both include the
                    // new record.
                    it.copy(
                        selectedId = creada.id,
                        panelMode = BodegaPanelMode.DETALLE,
                        form = BodegaFormState(),
                        isSubmitting = false,
                    )
                }
                avisar(OverlayMessages.bodegaCreada())
                cargarDetalle(creada.id, conservarDetalle = false)
                cargar()
            },
            onError = { exception ->
                errorAlGuardar(exception, "No se pudo crear la bodega")
            },
            onFinish = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            block = { repository.crear(key, request) },
        )
    }

    private fun guardarEditar(id: Long, form: BodegaFormState) {
        if (!puedeEditar) return
        // Unlike creation, blank ubicacion and descripcion are sent as empty strings rather than
        // null, and codigo and esPrincipal are not part of the update.
        val request = ActualizarBodegaRequest(
            nombre = form.nombre.trim(),
            tipoBodega = form.tipoBodega,
            ubicacion = form.ubicacion.trim(),
            descripcion = form.descripcion.trim(),
            permiteVentaDirecta = form.permiteVentaDirecta,
        )

        _uiState.update { it.copy(isSubmitting = true, errorGuardar = null) }
        ejecutarOperacion(
            true,
            tag = "actualizarBodega",
            onSuccess = {
                _uiState.update {
                    // panelMode returns to DETALLE. The detail is reloaded, keeping the old data
                    // on screen, only if this warehouse is still selected, while the list is
                    // always reloaded.
                    it.copy(panelMode = BodegaPanelMode.DETALLE, isSubmitting = false)
                }
                avisar(OverlayMessages.bodegaActualizada())
                if (_uiState.value.selectedId == id) {
                    cargarDetalle(id, conservarDetalle = true)
                }
                cargar()
            },
            onError = { exception ->
                errorAlGuardar(exception, "No se pudo actualizar la bodega")
            },
            onFinish = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            block = { repository.actualizar(id, request) },
        )
    }

    /**
     * Manejo uniforme de errores de guardado: publica el error en línea en el
     * formulario y emite el mismo mensaje al overlay.
     */
    private fun errorAlGuardar(exception: BackendException, porDefecto: String) {
        if (exception.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(exception)
        val mensaje = exception.mensaje.ifBlank { porDefecto }
        // isSubmitting is reset here too, and the panel stays in form mode showing the message so
        // the user can correct it and resubmit; a failed create keeps its crearKey.
        _uiState.update { it.copy(isSubmitting = false, errorGuardar = mensaje) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    /* ===================== Acciones de lista ===================== */

    fun marcarPrincipal(id: Long) {
        // accionEnCursoId works as a one-at-a-time lock for list actions: while it holds an id,
        // any other action, confirmation request or dialog close is refused.
        if (!puedeEditar || _uiState.value.accionEnCursoId != null) return
        _uiState.update { it.copy(accionEnCursoId = id) }
        ejecutarOperacion(
            true,
            tag = "marcarBodegaPrincipal",
            onSuccess = {
                _uiState.update { it.copy(accionEnCursoId = null) }
                avisar(OverlayMessages.bodegaPrincipal())
                recargarTrasAccion(id)
            },
            onError = { errorDeAccion(it, "No se pudo marcar como principal") },
            onFinish = { _uiState.update { it.copy(accionEnCursoId = null) } },
            block = { repository.marcarPrincipal(id) },
        )
    }

    fun activar(id: Long) {
        if (!puedeEditar || _uiState.value.accionEnCursoId != null) return
        // Activation runs immediately with no confirmation step, whereas deactivation and deletion
        // go through confirmar.
        cambiarEstado(id, activo = true)
    }

    fun pedirDesactivar(id: Long) {
        if (!puedeEditar || _uiState.value.accionEnCursoId != null) return
        // Only stages the confirmation dialog; nothing is sent until confirmar is called.
        _uiState.update {
            it.copy(
                confirmar = ConfirmarBodegaState(accion = AccionBodega.DESACTIVAR, id = id),
            )
        }
    }

    fun pedirEliminar(id: Long) {
        if (!puedeEliminar || _uiState.value.accionEnCursoId != null) return
        _uiState.update {
            it.copy(
                confirmar = ConfirmarBodegaState(accion = AccionBodega.ELIMINAR, id = id),
            )
        }
    }

    fun cerrarConfirmar() {
        // The dialog cannot be dismissed while its action is running, so its result or error still
        // has a place to appear.
        if (_uiState.value.accionEnCursoId != null) return
        _uiState.update { it.copy(confirmar = null) }
    }

    /** Confirma la acción de desactivar o eliminar sobre la bodega pedida. */
    fun confirmar() {
        val estado = _uiState.value
        // cambiarEstado and eliminar check permissions and the action lock again, so a
        // confirmation staged earlier cannot bypass them.
        val confirmar = estado.confirmar ?: return
        when (confirmar.accion) {
            AccionBodega.DESACTIVAR -> cambiarEstado(confirmar.id, activo = false)
            AccionBodega.ELIMINAR -> eliminar(confirmar.id)
        }
    }

    private fun cambiarEstado(id: Long, activo: Boolean) {
        if (!puedeEditar || _uiState.value.accionEnCursoId != null) return
        // Clears any error left in the dialog by a previous attempt; when called from activar
        // there is no dialog, so confirmar stays null.
        _uiState.update {
            it.copy(
                accionEnCursoId = id,
                confirmar = it.confirmar?.copy(error = null),
            )
        }
        ejecutarOperacion(
            true,
            tag = if (activo) "activarBodega" else "desactivarBodega",
            onSuccess = {
                _uiState.update { it.copy(accionEnCursoId = null, confirmar = null) }
                avisar(OverlayMessages.bodegaEstadoActualizado())
                recargarTrasAccion(id)
            },
            onError = { errorDeAccion(it, "No se pudo cambiar el estado") },
            onFinish = { _uiState.update { it.copy(accionEnCursoId = null) } },
            block = { repository.cambiarEstado(id, activo) },
        )
    }

    private fun eliminar(id: Long) {
        if (!puedeEliminar || _uiState.value.accionEnCursoId != null) return
        _uiState.update {
            it.copy(
                accionEnCursoId = id,
                confirmar = it.confirmar?.copy(error = null),
            )
        }
        // If the deleted warehouse is open in the panel, the panel is closed without the
        // isSubmitting check, and the list is reloaded; no detail is fetched for the removed
        // record.
        ejecutarOperacion(
            true,
            tag = "eliminarBodega",
            onSuccess = {
                _uiState.update { it.copy(accionEnCursoId = null, confirmar = null) }
                if (_uiState.value.selectedId == id) quitarDelPanel()
                avisar(OverlayMessages.bodegaEliminada())
                cargar()
            },
            onError = { errorDeAccion(it, "No se pudo eliminar la bodega") },
            onFinish = { _uiState.update { it.copy(accionEnCursoId = null) } },
            block = { repository.eliminar(id) },
        )
    }

    private fun recargarTrasAccion(id: Long) {
        // The list always reloads, but the detail refreshes only when this warehouse is open in
        // DETALLE mode, so a form being edited is not overwritten.
        cargar()
        if (_uiState.value.selectedId == id &&
            _uiState.value.panelMode == BodegaPanelMode.DETALLE
        ) {
            cargarDetalle(id, conservarDetalle = true)
        }
    }

    private fun errorDeAccion(exception: BackendException, porDefecto: String) {
        if (exception.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(exception)
        val mensaje = exception.mensaje.ifBlank { porDefecto }
        // The error goes into the confirmation dialog, which stays open so the user can retry.
        // activar and marcarPrincipal have no dialog, so their message reaches the user only
        // through the overlay, and only when a bus is present.
        _uiState.update {
            it.copy(
                accionEnCursoId = null,
                confirmar = it.confirmar?.copy(error = mensaje),
            )
        }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }
}
