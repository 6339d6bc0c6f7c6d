package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.PropiedadProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.domain.PropiedadProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.PropiedadPanelMode
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PropiedadProductoViewModel(
    private val repository: PropiedadProductoRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PropiedadesUiState())
    val uiState: StateFlow<PropiedadesUiState> = _uiState.asStateFlow()

    /**
     * Recomputed from the session on every read, so role changes apply immediately.
     */
    val puedeGestionar: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    /**
     * Borrado físico (erradicar) requiere rol ADMIN y el permiso PUEDE_ELIMINAR_FISICO_MARCA.
     */
    val puedeEliminarFisico: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            arrayOf(AppRole.ADMIN),
            arrayOf(AppPermission.PUEDE_ELIMINAR_FISICO_MARCA),
        )

    private fun avisar(mensaje: UiMessage) {
        // Without a bus, overlay messages are dropped.
        uiMessageBus?.emit(mensaje)
    }

    /**
     * A blank backend message falls back to the given default text.
     */
    private fun mensajeDe(e: BackendException, porDefecto: String): String =
        e.mensaje.ifBlank { porDefecto }

    // ── Lista ────────────────────────────────────────────────────────────────

    fun cargarSiEsNecesario() {
        // Loads only once per ViewModel. Use refresh to force a reload.
        if (!_uiState.value.cargado) cargar()
    }

    fun cargar() {
        // Calls made while a load is running are ignored, not queued.
        if (_uiState.value.isLoading) return
        // Items are kept during a reload, and only the error is cleared.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            false,
            operacion = "listarPropiedades",
            bloqueEjecucion = { repository.listarTodas() },
            alExito = { lista ->
                _uiState.update { it.copy(isLoading = false, cargado = true, items = lista) }
            },
            alFallar = { e ->
                _uiState.update {
                    it.copy(isLoading = false, error = mensajeDe(e, "No se pudieron cargar las propiedades."))
                }
            },
            finalizar = {
                _uiState.update { it.copy(isLoading = false) }
            },
        )
    }

    fun refresh() = cargar()

    fun updateBusqueda(valor: String) {
        _uiState.update { it.copy(busqueda = valor) }
    }

    fun limpiarBusqueda() {
        _uiState.update { it.copy(busqueda = "", filtroTipo = null) }
    }

    /** Filtro por tipo de dato (null = todos). */
    fun setFiltroTipo(tipo: TipoDatoPropiedad?) {
        _uiState.update { it.copy(filtroTipo = tipo) }
    }

    fun cerrarPermisoDenegado() {
        _uiState.update { it.copy(mostrarPermisoDenegado = false) }
    }

    private fun permisoDenegado() {
        _uiState.update { it.copy(mostrarPermisoDenegado = true) }
    }

    // ── Panel crear / editar / detalle ───────────────────────────────────────

    fun abrirDetalle(id: Long) {
        _uiState.update {
            it.copy(
                panelMode = PropiedadPanelMode.DETALLE,
                selectedId = id,
                // Reusa la caché si coincide; no borra de más
                propiedad = if (it.propiedad?.id == id) it.propiedad else null,
                opciones = if (it.propiedad?.id == id) it.opciones else emptyList(),
                formError = null,
            )
        }
        cargarPropiedad(id)
    }

    fun abrirCrear() {
        if (!puedeGestionar) { permisoDenegado(); return }
        // Invalida cualquier cargarPropiedad en vuelo de una apertura previa (su finalizar
        // verá generación vieja y no tocará isLoadingDetalle). Evita el editor colgado.
        detalleGeneracion++
        _uiState.update {
            // CREAR starts no load and resets the form to its defaults.
            it.copy(
                panelMode = PropiedadPanelMode.CREAR,
                selectedId = null,
                propiedad = null,
                opciones = emptyList(),
                isLoadingDetalle = false,
                detalleError = null,
                form = PropiedadFormState(),
                formError = null,
            )
        }
    }

    fun abrirEditar(id: Long) {
        if (!puedeGestionar) { permisoDenegado(); return }
        // The cached property is reused only when its id matches. The form then fills right away
        // and the reload runs with llenarForm=false, so it will not overwrite what the user starts
        // typing.
        val cargada = _uiState.value.propiedad?.takeIf { it.id == id }
        _uiState.update {
            it.copy(
                panelMode = PropiedadPanelMode.EDITAR,
                selectedId = id,
                form = cargada?.toForm() ?: PropiedadFormState(),
                formError = null,
            )
        }
        // Pone isLoadingDetalle=true; si no había propiedad en caché, el form se llena cuando llega la respuesta.
        cargarPropiedad(id, llenarForm = cargada == null)
    }

    fun cerrarPanel() {
        // Invalida la carga en vuelo de un panel ya cerrado (su finalizar no toca isLoadingDetalle).
        detalleGeneracion++
        _uiState.update {
            it.copy(
                panelMode = PropiedadPanelMode.NONE,
                selectedId = null,
                propiedad = null,
                opciones = emptyList(),
                isLoadingDetalle = false,
                detalleError = null,
                form = PropiedadFormState(),
                formError = null,
            )
        }
    }

    fun atras() {
        val s = _uiState.value
        // No se sale del panel mientras se está guardando.
        if (s.isSubmitting) return
        // From EDITAR with a selected id, this returns to DETALLE and keeps the loaded property.
        // Every other case closes the panel.
        if (s.panelMode == PropiedadPanelMode.EDITAR && s.selectedId != null) {
            _uiState.update { it.copy(panelMode = PropiedadPanelMode.DETALLE, formError = null) }
        } else {
            cerrarPanel()
        }
    }

    fun refreshPanel() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        // Reloads only in DETALLE mode. In other modes this is a no-op.
        if (s.panelMode == PropiedadPanelMode.DETALLE) {
            cargarPropiedad(id)
        }
    }

    /**
     * Generación de la carga de detalle activa. Cada apertura nueva la incrementa y su `finalizar`
     * se ignora si ya no coincide, evitando que una carga de detalle lenta al cerrar/abrir otro panel
     * apague `isLoadingDetalle` y revele la ficha/form de una propiedad ya cerrada.
     */
    private var detalleGeneracion = 0

    private fun cargarPropiedad(id: Long, llenarForm: Boolean = false) {
        // Every call takes a new generation, and each callback compares its captured gen, so only
        // the latest load writes state. For example, if detail A is opened (gen 1) and then B (gen
        // 2), A's late reply sees 1 != 2 and is dropped.
        detalleGeneracion++
        val gen = detalleGeneracion
        _uiState.update { it.copy(isLoadingDetalle = true, detalleError = null) }
        ejecutarOperacion(
            false,
            operacion = "detallePropiedad",
            bloqueEjecucion = { repository.obtenerPorId(id) },
            alExito = { propiedad ->
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        it.copy(
                            propiedad = propiedad,
                            opciones = propiedad.opciones.orEmpty(),
                            form = if (llenarForm) propiedad.toForm() else it.form,
                            isLoadingDetalle = false,
                            detalleError = null,
                        )
                    }
                }
            },
            alFallar = { e ->
                // Mantiene el propiedad viejo (si lo hay) para no destruir la data original del canvas.
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        it.copy(detalleError = mensajeDe(e, "No se pudo cargar la propiedad. Toca para reintentar."))
                    }
                }
            },
            finalizar = {
                if (gen == detalleGeneracion) {
                    _uiState.update { it.copy(isLoadingDetalle = false) }
                }
            },
        )
    }

    fun reintentarDetalle() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        // Retrying while in EDITAR refills the form from the server response, which replaces
        // anything typed since the form was opened.
        cargarPropiedad(id, llenarForm = s.panelMode == PropiedadPanelMode.EDITAR)
    }

    fun updateForm(cambio: PropiedadFormState.() -> PropiedadFormState) {
        // Any form change clears the form-level message.
        _uiState.update { it.copy(form = it.form.cambio(), formError = null) }
    }

    fun setTipoDato(tipo: TipoDatoPropiedad) {
        updateForm {
            copy(
                tipoDato = tipo,
                // Los tipos sin unidad de medida la vacían.
                unidadMedida = if (tipo.usaUnidad) unidadMedida else "",
                // La variante solo aplica a LISTA.
                generaVariante = if (tipo == TipoDatoPropiedad.LISTA) generaVariante else false,
            )
        }
    }

    /** Agrega al form las opciones tecleadas. */
    fun agregarOpcionesLocales() {
        updateForm {
            val nuevas = parseOpciones(opcionInput)
            // Duplicates are removed ignoring case, and the first occurrence wins, so existing
            // options beat new ones. For example, ["Rojo"] + ["ROJO", "Azul"] gives ["Rojo",
            // "Azul"].
            val unicas = (opciones + nuevas).distinctBy { it.uppercase() }
            copy(opciones = unicas, opcionInput = "")
        }
    }

    fun quitarOpcionLocal(valor: String) {
        // Removes exact, case-sensitive matches only.
        updateForm { copy(opciones = opciones.filterNot { it == valor }) }
    }

    /** Mueve una opción pendiente del form (crear) de una posición a otra, para reordenar antes de guardar. */
    fun moverOpcionLocal(from: Int, to: Int) {
        updateForm {
            // Out-of-range indices leave the options untouched, though updateForm still clears
            // formError.
            if (from !in opciones.indices || to !in opciones.indices) return@updateForm this
            val mut = opciones.toMutableList()
            val moved = mut.removeAt(from)
            // The add index refers to the list after removal. For example, moving 0 to 2 in [a, b,
            // c] gives [b, c, a].
            mut.add(to, moved)
            copy(opciones = mut)
        }
    }

    /** Renombra una opción pendiente del form (crear) en el chip `valor` → `nuevo`. */
    fun renombrarOpcionLocal(valor: String, nuevo: String) {
        // Renaming a chip to a value that matches another chip ignoring case merges the two, and
        // the earlier position survives. For example, renaming "B" to "a" in ["A", "B"] gives
        // ["A"].
        updateForm { copy(opciones = opciones.map { if (it == valor) nuevo else it }.distinctBy { o -> o.uppercase() }) }
    }

    // ── Guardar (crear / editar) ─────────────────────────────────────────────

    fun guardar() {
        val s = _uiState.value
        // Guard re-entrada (el botón se deshabilita, pero un doble tap rápido entra igual).
        if (s.isSubmitting) return
        // Bloquea guardar mientras la edición aún carga.
        if (s.panelMode == PropiedadPanelMode.EDITAR && s.isLoadingDetalle) return
        val f = s.form
        val esEdicion = s.panelMode == PropiedadPanelMode.EDITAR
        val selectedId = s.selectedId
        if (esEdicion && selectedId == null) return
        // Editing only requires a non-blank name, while creating must pass esValidoCrear.
        if (if (esEdicion) f.nombre.isBlank() else f.esValidoCrear.not()) return

        val esLista = f.tipoDato == TipoDatoPropiedad.LISTA
        // generaVariante is sent as false for any non-LISTA type, whatever the form holds.
        val request = PropiedadProductoRequest(
            nombre = f.nombre.trim(),
            tipoDato = f.tipoDato.wire,
            unidadMedida = f.unidadMedida.trim().ifBlank { null },
            icono = f.icono?.takeIf { it.isNotBlank() },
            esFiltrable = f.esFiltrable,
            generaVariante = esLista && f.generaVariante,
            // Las opciones de una propiedad nueva viajan en el mismo request que la crea;
            // solo aplica a LISTA con opciones tecleadas.
            opciones = if (!esEdicion && esLista && f.opciones.isNotEmpty()) f.opciones else null,
        )

        _uiState.update { it.copy(isSubmitting = true, formError = null) }
        // On success, isSubmitting is cleared before cerrarPanel and cargar run. cargar skips
        // itself if a list load is already running.
        ejecutarOperacion(
            operacion = if (esEdicion) "actualizarPropiedad" else "crearPropiedad",
            bloqueEjecucion = {
                if (esEdicion) repository.actualizar(selectedId!!, request)
                else repository.crear(request)
            },
            alExito = {
                avisar(if (esEdicion) OverlayMessages.propiedadActualizada() else OverlayMessages.propiedadCreada())
                _uiState.update { it.copy(isSubmitting = false) }
                cerrarPanel()
                cargar()
            },
            alFallar = { e ->
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        formError = mensajeDe(
                            e,
                            if (esEdicion) "No se pudo actualizar la propiedad." else "No se pudo crear la propiedad.",
                        ),
                    )
                }
            },
            alCancelar = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
            finalizar = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
        )
    }

    // ── Estado activo ────────────────────────────────────────────────────────

    fun desactivar(id: Long) = cambiarEstado(id, activar = false)

    fun reactivar(id: Long) = cambiarEstado(id, activar = true)

    private fun cambiarEstado(id: Long, activar: Boolean) {
        if (!puedeGestionar) { permisoDenegado(); return }
        // Only one state change runs at a time across all ids. Taps on any row are ignored until
        // finalizar clears cambiandoEstadoId.
        if (_uiState.value.cambiandoEstadoId != null) return
        _uiState.update { it.copy(cambiandoEstadoId = id) }
        // After success the list reloads. If that property is open, refreshPanel reloads the
        // detail, but only in DETALLE mode.
        ejecutarOperacion(
            operacion = if (activar) "reactivarPropiedad" else "eliminarPropiedad",
            bloqueEjecucion = {
                if (activar) repository.reactivar(id) else repository.eliminar(id)
            },
            alExito = {
                avisar(if (activar) OverlayMessages.propiedadReactivada() else OverlayMessages.propiedadDesactivada())
                cargar()
                if (_uiState.value.selectedId == id) refreshPanel()
            },
            alFallar = { e ->
                avisar(
                    OverlayMessages.errorOperacion(
                        mensajeDe(e, if (activar) "No se pudo reactivar la propiedad." else "No se pudo eliminar la propiedad."),
                    ),
                )
            },
            finalizar = {
                _uiState.update { it.copy(cambiandoEstadoId = null) }
            },
        )
    }

    // ── Eliminar físicamente (erradicar, solo ADMIN + PUEDE_ELIMINAR_FISICO_MARCA) ──
    // Antes de tumbar, verifica qué productos la USAN y, si hay, avisa qué quitarles primero.
    // Si ninguno, confirma; al confirmar borra físico.

    fun pedirEliminarFisico(id: Long) {
        if (!puedeEliminarFisico) { permisoDenegado(); return }
        if (_uiState.value.verificandoUsoId != null) return
        // The property is looked up first in the list and then in the open panel. If neither holds
        // it, the usage check never runs.
        val p = _uiState.value.items.find { it.id == id }
            ?: _uiState.value.propiedad?.takeIf { it.id == id }
            ?: return
        _uiState.update { it.copy(verificandoUsoId = id) }
        ejecutarOperacion(
            false,
            operacion = "productosUsandoPropiedad",
            bloqueEjecucion = { repository.listarProductosUsandoPropiedad(id) },
            alExito = { usando ->
                _uiState.update {
                    // An empty result opens the confirmation. Otherwise the products using it are
                    // shown and no confirmation is offered.
                    if (usando.isEmpty()) {
                        it.copy(confirmarEliminarFisico = p, eliminarFisicoError = null)
                    } else {
                        it.copy(enUso = PropiedadEnUso(p.nombre, usando))
                    }
                }
            },
            alFallar = { e ->
                avisar(OverlayMessages.errorOperacion(mensajeDe(e, "No se pudo verificar el uso de la propiedad.")))
            },
            finalizar = {
                _uiState.update { it.copy(verificandoUsoId = null) }
            },
        )
    }

    fun cerrarEliminarFisico() {
        // The dialog cannot be dismissed while the deletion is in flight.
        if (_uiState.value.eliminandoFisico) return
        _uiState.update { it.copy(confirmarEliminarFisico = null, eliminarFisicoError = null) }
    }

    fun cerrarEnUso() {
        _uiState.update { it.copy(enUso = null) }
    }

    fun confirmarEliminarFisico() {
        // The property comes from the confirmation dialog, so calling this without a prior
        // pedirEliminarFisico does nothing.
        val p = _uiState.value.confirmarEliminarFisico ?: return
        if (_uiState.value.eliminandoFisico) return
        _uiState.update { it.copy(eliminandoFisico = true, eliminarFisicoError = null) }
        ejecutarOperacion(
            operacion = "eliminarFisicoPropiedad",
            bloqueEjecucion = { repository.eliminarFisicamente(p.id) },
            alExito = {
                avisar(OverlayMessages.propiedadEliminada())
                // CAE el modal siempre; si se erradicó la propiedad del panel abierto (detalle/editar),
                // cierra el panel (la propiedad ya no existe). Si era un panel crear, se queda.
                _uiState.update { it.copy(eliminandoFisico = false, confirmarEliminarFisico = null) }
                if (_uiState.value.selectedId == p.id) cerrarPanel()
                cargar()
            },
            alFallar = { e ->
                _uiState.update {
                    it.copy(eliminandoFisico = false, eliminarFisicoError = mensajeDe(e, "No se pudo eliminar definitivamente la propiedad."))
                }
            },
            alCancelar = {
                _uiState.update { it.copy(eliminandoFisico = false) }
            },
            finalizar = {
                _uiState.update { it.copy(eliminandoFisico = false) }
            },
        )
    }

    // ── Opciones (dentro del panel) ──────────────────────────────────────────

    /**
     * Patrón común de las operaciones de opción: refresca `opciones` desde el SERVIDOR (fuente de
     * verdad) en cada mutación, con un guard de re-entrada `isOpcionSubmitting` para evitar
     * mutaciones concurrentes (doble tap, reorden en vuelo) que pisarían `opciones`.
     */
    private fun operarOpcion(
        operacion: String,
        mensajeError: String,
        bloque: suspend (propiedadId: Long) -> Unit,
    ) {
        // The id is read once before the call, so closing or switching the panel mid-flight cannot
        // redirect the mutation. Nothing happens with no open property, or while another option
        // mutation is pending.
        val id = _uiState.value.selectedId ?: return
        if (_uiState.value.isOpcionSubmitting) return
        _uiState.update { it.copy(isOpcionSubmitting = true) }
        // The full option list is re-read after each mutation. A failure in either step goes to
        // alFallar and leaves opciones as they were.
        ejecutarOperacion(
            operacion = operacion,
            bloqueEjecucion = {
                bloque(id)
                repository.listarOpciones(id)
            },
            alExito = { opciones -> _uiState.update { it.copy(opciones = opciones, isOpcionSubmitting = false) } },
            alFallar = { e ->
                avisar(OverlayMessages.errorOperacion(mensajeDe(e, mensajeError)))
            },
            alCancelar = {
                _uiState.update { it.copy(isOpcionSubmitting = false) }
            },
            finalizar = {
                _uiState.update { it.copy(isOpcionSubmitting = false) }
            },
        )
    }

    fun agregarOpciones() {
        // The input is parsed before it is cleared below, so the request uses what was typed.
        val nuevos = parseOpciones(_uiState.value.form.opcionInput)
        if (nuevos.isEmpty()) return
        if (_uiState.value.selectedId == null || _uiState.value.isOpcionSubmitting) return
        // El input se limpia al INICIO (no en onSuccess): si el usuario teclea la siguiente opción
        // mientras la llamada vuela, su input NO se pierde.
        updateForm { copy(opcionInput = "") }
        operarOpcion("agregarOpciones", "No se pudieron agregar las opciones.") { propiedadId ->
            repository.crearOpcionesLote(propiedadId, nuevos)
        }
    }

    fun renombrarOpcion(opcionId: Long, valor: String) {
        if (valor.isBlank()) return
        // Preserva el color existente de la opción.
        val colorActual = _uiState.value.opciones.find { it.id == opcionId }?.colorRgba
        operarOpcion("renombrarOpcion", "No se pudo renombrar la opción.") { propiedadId ->
            repository.actualizarOpcion(propiedadId, opcionId, valor.trim(), colorRgba = colorActual)
        }
    }

    /**
     * Persiste el color de una opción reusando la actualización de opción con el valor actual sin cambios.
     */
    fun actualizarColorOpcion(opcionId: Long, colorRgba: String?) {
        // Returns silently when the option is not loaded, because the unchanged value is required
        // for the update.
        val actual = _uiState.value.opciones.find { it.id == opcionId }?.valor ?: return
        operarOpcion("colorOpcion", "No se pudo actualizar el color de la opción.") { propiedadId ->
            repository.actualizarOpcion(propiedadId, opcionId, actual, colorRgba = colorRgba)
        }
    }

    fun quitarOpcion(opcionId: Long) {
        operarOpcion("quitarOpcion", "No se pudo quitar la opción.") { propiedadId ->
            repository.eliminarOpcion(propiedadId, opcionId)
        }
    }

    fun moverOpcion(fromIndex: Int, toIndex: Int) {
        val s = _uiState.value
        val id = s.selectedId ?: return
        val actual = s.opciones
        // Indices are checked against the current server-backed list before anything changes.
        if (fromIndex !in actual.indices || toIndex !in actual.indices) return
        if (s.isOpcionSubmitting) return
        val mut = actual.toMutableList()
        val item = mut.removeAt(fromIndex)
        mut.add(toIndex, item)
        // The id order sent to the server is exactly the optimistic order shown.
        val nuevo = mut
        // Optimista: la lista reordenada se ve al instante; el servidor confirma el orden.
        _uiState.update { it.copy(opciones = nuevo, isOpcionSubmitting = true) }
        // On cancel, the list goes back to the order before the move. On failure it is re-read
        // from the server, and if that read also fails the optimistic order stays on screen.
        ejecutarOperacion(
            operacion = "reordenarOpciones",
            bloqueEjecucion = { repository.reordenarOpciones(id, nuevo.map { it.id }) },
            alExito = { _uiState.update { it.copy(isOpcionSubmitting = false) } },
            alFallar = { e ->
                // Re-sincroniza desde el servidor para que la lista quede como en el backend.
                val fresco = runCatching { repository.listarOpciones(id) }.getOrNull()
                if (fresco != null) _uiState.update { it.copy(opciones = fresco) }
                avisar(OverlayMessages.errorOperacion(mensajeDe(e, "No se pudo reordenar.")))
            },
            alCancelar = { _uiState.update { it.copy(opciones = actual, isOpcionSubmitting = false) } },
            finalizar = { _uiState.update { it.copy(isOpcionSubmitting = false) } },
        )
    }
}
