/*
 * Drives the location-segment screen: it loads the combo list, tracks search and selection, and
 * switches an overlay between the selector and the create and edit forms, with deactivation behind
 * a confirmation step. Changes go through one MutableStateFlow of SegmentoUbicacionUiState that
 * the UI observes. Network calls run through ejecutarOperacion from BaseViewModel, and their
 * callbacks copy the results back into that flow. Coordinates are validated as text before saving
 * and are sent as exact Decimal values. Creation reuses one idempotency key across retries until a
 * save succeeds or a new create form is opened.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.request.ActualizarSegmentoUbicacionRequest
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.request.CrearSegmentoUbicacionRequest
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.domain.SegmentoUbicacionRepository
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Pasa el texto del Input a [Decimal] exacto, o `null` si no es una
 * coordenada válida. Preserva el texto tal cual se escribe (sin redondear por double).
 */
private fun String.aDecimal(): Decimal? {
    // Only text that matches COORDENADA is converted, so "12.5" becomes Decimal("12.5"), while
    // "12,5", ".5" or blank text give null. The range is not checked here, which is why guardar
    // runs coordenadaError first.
    val t = trim()
    return if (t.matches(COORDENADA)) Decimal(t) else null
}

/**
 * Valida una coordenada: `null` si el texto está en blanco o es válido; si no es un número en rango
 * devuelve el mensaje de error.
 */
fun coordenadaError(texto: String, limite: Int, nombre: String): String? {
    val t = texto.trim()
    // Blank text is not an error because both coordinates are optional and are sent as null when
    // empty.
    if (t.isEmpty()) return null
    val v = if (t.matches(COORDENADA)) t.toDoubleOrNull() else null
    return when {
        v == null -> "$nombre no válida"
        // Bounds are inclusive. With limite 90, "-90" passes, while "91.2" gives "Latitud fuera de
        // rango (-90 a 90)".
        v < -limite || v > limite -> "$nombre fuera de rango (-$limite a $limite)"
        else -> null
    }
}

/** Forma de una coordenada válida: entero o decimal (no `.` al inicio ni punto suelto). */
private val COORDENADA = Regex("""-?\d+(\.\d+)?""")

class SegmentoUbicacionViewModel(
    private val repository: SegmentoUbicacionRepository,
    private val sessionManager: SessionManager,
) : BaseViewModel() {
    // Each state change is a copy made through update, except in iniciar, which replaces the whole
    // state.
    private val _uiState = MutableStateFlow(SegmentoUbicacionUiState())

    val uiState: StateFlow<SegmentoUbicacionUiState> = _uiState.asStateFlow()

    // These permission checks are read from the session on every access and are not cached. The
    // methods that open forms or ask for deactivation return silently when the matching check is
    // false.
    val puedeCrear: Boolean get() = sessionManager.hasPermission(AppPermission.CLIENTES_CREAR)

    val puedeEditar: Boolean get() = sessionManager.hasPermission(AppPermission.CLIENTES_EDITAR)

    val puedeDesactivar: Boolean get() = sessionManager.hasPermission(AppPermission.CLIENTES_ELIMINAR)

    // Clears any pending creation key and keeps only the preselected item before the first load.
    // The new default state already has isLoading set to true.
    fun iniciar(seleccionInicial: SegmentoUbicacionComboResponse?) {
        crearKey = null
        _uiState.value = SegmentoUbicacionUiState(selected = seleccionInicial)
        cargar()
    }

    fun reintentar() {
        // cargar only ever clears isLoading, so it has to be set again here. The old error is
        // dropped so that the retry shows as loading.
        _uiState.update { it.copy(isLoading = true, errorCarga = null) }
        cargar()
    }

    private fun cargar() {
        // On failure the current items are kept, and a fallback message is used when the backend
        // message is blank. The plan-limit code also opens the shared error dialog.
        ejecutarOperacion(
            false,
            operacion = { repository.listarCombo() },
            onSuccess = { lista ->
                _uiState.update { it.copy(isLoading = false, items = lista, errorCarga = null) }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update { it.copy(isLoading = false, errorCarga = e.mensaje.ifBlank { "No se pudieron cargar los segmentos." }) }
            },
            nombreOperacion = "listarSegmentos",
        )
    }

    fun updateQuery(q: String) = _uiState.update { it.copy(query = q) }

    fun seleccionar(item: SegmentoUbicacionComboResponse) = _uiState.update { it.copy(selected = item) }

    fun cerrarAviso() = _uiState.update { it.copy(mensajeExito = null, errorAccion = null) }

    // Clave de idempotencia: una sola por intento de creación, reusada si se reintenta.
    private var crearKey: String? = null

    // ── Sub-formulario (gestión de catálogos) ────────────────────────────────

    fun abrirCrear() {
        if (!puedeCrear) return
        // Opening a fresh create form discards the previous key, so only retries from the same
        // form reuse it.
        crearKey = null
        _uiState.update {
            it.copy(overlay = SegmentoOverlay.CREAR, form = SegmentoFormState(), errorDetalle = null)
        }
    }

    fun abrirEditar(item: SegmentoUbicacionComboResponse) {
        if (!puedeEditar) return
        // The id is captured so that the callbacks can check whether this segment is still the one
        // being edited.
        val id = item.id
        _uiState.update {
            it.copy(
                overlay = SegmentoOverlay.EDITAR,
                segmentoEnEdicionId = id,
                isLoadingEdicion = true,
                activo = null,
                fechaCreacion = null,
                creadoPor = null,
                errorDetalle = null,
                // Rellena con el ítem de combo mientras llega el detalle completo.
                form = SegmentoFormState(nombre = item.nombre.orEmpty()),
            )
        }
        // A result is applied only if segmentoEnEdicionId still equals this id. If the user went
        // back or opened another segment in the meantime, the late response is dropped.
        ejecutarOperacion(
            false,
            operacion = { repository.obtenerPorId(id) },
            onSuccess = { s ->
                if (_uiState.value.segmentoEnEdicionId == id) {
                    // The full detail replaces the combo-filled form. Null values become empty
                    // strings, so missing optional fields show as blank inputs.
                    _uiState.update {
                        it.copy(
                            isLoadingEdicion = false,
                            activo = s.estado,
                            fechaCreacion = s.fechaCreacion,
                            creadoPor = s.nombreCreadoPor,
                            form = SegmentoFormState(
                                nombre = s.nombre.orEmpty(),
                                descripcion = s.descripcion.orEmpty(),
                                latitud = s.latitud?.toString().orEmpty(),
                                longitud = s.longitud?.toString().orEmpty(),
                                radioMetros = s.radioMetros?.toString().orEmpty(),
                                colorHex = s.colorHex.orEmpty(),
                                orden = s.orden?.toString().orEmpty(),
                            ),
                        )
                    }
                }
            },
            onError = { e ->
                if (_uiState.value.segmentoEnEdicionId == id) {
                    // A failed detail load closes the editor and returns to the selector,
                    // reporting the message through errorAccion rather than as a form error.
                    _uiState.update { it.copy(overlay = SegmentoOverlay.SELECTOR, segmentoEnEdicionId = null, isLoadingEdicion = false, errorAccion = e.mensaje.ifBlank { "No se pudo cargar el segmento." }) }
                }
            },
            nombreOperacion = "detalleSegmento",
        )
    }

    // Any edit clears errorDetalle, so a backend error goes away as soon as the user types. The
    // coordinate errors stored in the form change only if the transform changes them.
    fun updateForm(transform: (SegmentoFormState) -> SegmentoFormState) =
        _uiState.update { it.copy(form = transform(it.form), errorDetalle = null) }

    fun volverALista() {
        // Ignored while a save is running, so the form stays open until that save's callbacks
        // decide the outcome.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(overlay = SegmentoOverlay.SELECTOR, segmentoEnEdicionId = null, isLoadingEdicion = false, errorDetalle = null) }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun guardar() {
        val s = _uiState.value
        // Does nothing while a save is running, while the detail is still loading (so a form
        // holding only the combo name is not sent), or when the name is blank.
        if (s.isSubmitting || s.isLoadingEdicion || s.form.nombre.isNullOrBlank()) return
        // Coordinate errors are worked out again on each save from the current text.
        val f = s.form.copy(
            latitudError = coordenadaError(s.form.latitud, 90, "Latitud"),
            longitudError = coordenadaError(s.form.longitud, 180, "Longitud"),
        )
        // For example, latitud "95" stores a latitudError in the form and the method returns
        // before any request is sent.
        if (f.latitudError != null || f.longitudError != null) { _uiState.update { it.copy(form = f) }; return }

        // An id counts only in EDITAR mode; in any other overlay the save is treated as a
        // creation.
        val editandoId = s.segmentoEnEdicionId.takeIf { s.overlay == SegmentoOverlay.EDITAR }
        _uiState.update { it.copy(isSubmitting = true, errorDetalle = null) }
        if (editandoId == null) {
            // A key left by a failed attempt is reused, so a retry after a lost response can be
            // recognised as the same creation. A new key is generated only when none is stored.
            val key = crearKey ?: Uuid.random().toString().also { crearKey = it }
            // Blank optional text fields are sent as null. Values in radioMetros or orden that are
            // not whole numbers are also sent as null instead of being rejected.
            ejecutarOperacion(
                true,
                operacion = {
                    repository.crear(
                        key,
                        CrearSegmentoUbicacionRequest(
                            nombre = f.nombre.orEmpty().trim(),
                            descripcion = f.descripcion?.takeIf { it.isNotBlank() },
                            latitud = f.latitud.aDecimal(),
                            longitud = f.longitud.aDecimal(),
                            radioMetros = f.radioMetros?.toIntOrNull(),
                            colorHex = f.colorHex?.takeIf { it.isNotBlank() },
                            orden = f.orden?.toIntOrNull(),
                        ),
                    )
                },
                onSuccess = {
                    crearKey = null
                    _uiState.update { it.copy(isSubmitting = false, overlay = SegmentoOverlay.SELECTOR, segmentoEnEdicionId = null, mensajeExito = "Zona creada") }
                    recargar()
                },
                onError = { e ->
                    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                    _uiState.update { it.copy(isSubmitting = false, errorDetalle = e.mensaje.ifBlank { "No se pudo crear el segmento." }) }
                },
                onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
                nombreOperacion = "crearSegmento",
            )
        } else {
            // The update request differs from creation in two ways: a blank name is sent as null,
            // and a blank description is sent as an empty string instead of null.
            ejecutarOperacion(
                true,
                operacion = {
                    repository.actualizar(
                        editandoId,
                        ActualizarSegmentoUbicacionRequest(
                            nombre = f.nombre.orEmpty().trim().takeIf { it.isNotBlank() },
                            descripcion = f.descripcion.orEmpty().ifBlank { "" },
                            latitud = f.latitud.aDecimal(),
                            longitud = f.longitud.aDecimal(),
                            radioMetros = f.radioMetros?.toIntOrNull(),
                            colorHex = f.colorHex?.takeIf { it.isNotBlank() },
                            orden = f.orden?.toIntOrNull(),
                        ),
                    )
                },
                onSuccess = {
                    crearKey = null
                    _uiState.update { it.copy(isSubmitting = false, overlay = SegmentoOverlay.SELECTOR, segmentoEnEdicionId = null, mensajeExito = "Zona actualizada") }
                    recargar()
                },
                onError = { e ->
                    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                    _uiState.update { it.copy(isSubmitting = false, errorDetalle = e.mensaje.ifBlank { "No se pudo actualizar el segmento." }) }
                },
                onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
                nombreOperacion = "actualizarSegmento",
            )
        }
    }

    fun pedirDesactivar(item: SegmentoUbicacionComboResponse) {
        // Only records the item so the UI can ask for confirmation; nothing is sent until
        // confirmarDesactivar runs.
        if (!puedeDesactivar) return
        _uiState.update { it.copy(confirmarDesactivar = item) }
    }

    fun cancelarDesactivar() = _uiState.update { it.copy(confirmarDesactivar = null) }

    fun confirmarDesactivar() {
        // Returns if nothing is pending. The pending item is cleared before the call, so the
        // dialog closes at once.
        val obj = _uiState.value.confirmarDesactivar ?: return
        val id = obj.id
        _uiState.update { it.copy(confirmarDesactivar = null) }
        // On success, a selection pointing at the deactivated id is cleared and the list is
        // reloaded. On failure, the message goes to errorAccion.
        ejecutarOperacion(
            true,
            operacion = { repository.desactivar(id) },
            onSuccess = {
                _uiState.update { s ->
                    s.copy(
                        mensajeExito = "Zona desactivada",
                        selected = if (s.selected?.id == id) null else s.selected,
                    )
                }
                recargar()
            },
            onError = { e -> _uiState.update { it.copy(errorAccion = e.mensaje.ifBlank { "No se pudo desactivar el segmento." }) } },
            nombreOperacion = "desactivarSegmento",
        )
    }

    // Refreshes the list after a change. Unlike cargar, it leaves isLoading and errorCarga alone,
    // so the current list stays visible and a failure only shows an action notice.
    private fun recargar() {
        ejecutarOperacion(
            false,
            operacion = { repository.listarCombo() },
            onSuccess = { lista -> _uiState.update { it.copy(items = lista) } },
            onError = { e -> _uiState.update { it.copy(errorAccion = e.mensaje.ifBlank { "No se pudieron recargar los segmentos." }) } },
            nombreOperacion = "listarSegmentos",
        )
    }
}
