/*
 * Drives the notes screen: it lists, creates, edits, completes and deletes notes through the
 * repository and publishes everything as a single AvisosUiState stream. Construction reads the
 * session once to fix the user's rank, id, time zone and local-copy key, seeds the read ids from
 * preferences and starts the first load. A load may show the local copy first, then replaces it
 * with the repository result. Each successful change updates the list locally, rewrites the local
 * copy and reloads. The isSubmitting flag keeps the editor, completion and deletion actions from
 * overlapping, and isLoading and isRefreshing do the same for loads.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.session.JwtClaims
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.AvisoRepository
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.ColorAviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.CopiaLocalAvisos
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.PreferenciasAvisos
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.VisibilidadAviso
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel de Avisos (notas, NO notificaciones). Lista, crea/edita, marca como
 * hechas y elimina.
 */
@OptIn(ExperimentalUuidApi::class)
class AvisosViewModel(
    internal val repository: AvisoRepository,
    sessionManager: SessionManager,
    private val preferencias: PreferenciasAvisos? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val copiaLocal: CopiaLocalAvisos? = null,
    private val sonido: FeedbackSoundPlayer? = null,
) : BaseViewModel() {

    /**
     * Every change goes through update with copy, so each write applies to the latest value even
     * when coroutines write concurrently.
     */
    private val _uiState = MutableStateFlow(AvisosUiState())
    val uiState: StateFlow<AvisosUiState> = _uiState.asStateFlow()

    /** Clave idempotente del alta en curso (se reutiliza en reintentos). */
    private var crearKey: String? = null

    /** Clave de la copia local (empresa+usuario+rango) o null si falta sesión. */
    private val claveCopia: String?

    init {
        // The session is read only here, so rank, user id and cache key stay fixed for the life of
        // this ViewModel even if the session changes later.
        val sesion: JwtClaims? = sessionManager.userInfo.value
        // A missing session or missing roles give an empty role set, and the rank is computed from
        // that set.
        val rango = VisibilidadAviso.rangoDeRoles((sesion?.roles ?: emptyList()).toSet())
        val uid = sesion?.usuarioEmpresaId
        // Both the session and the user id are required. For example, empresaId 7, user 42 and
        // rank 1 give the key 7_42_1. Without them claveCopia is null and no local copy is read or
        // written.
        claveCopia = if (sesion != null && uid != null) "${sesion.empresaId}_${uid}_$rango" else null
        // A rank of 2 or more sets esMando.
        val esGestor = rango >= 2
        // Falls back to a fixed zone when the session carries none.
        val zona = sesion?.empresa_zona_horaria ?: "America/Guatemala"
        // Los leídos son por usuario y arrancan desde la preferencia guardada.
        val leidos = uid?.let { preferencias?.leidos(it) }
            ?: emptySet()

        // State is seeded before cargar runs, so the first load already filters by the correct
        // rank.
        _uiState.update {
            it.copy(
                idsLeidos = leidos,
                miUsuarioEmpresaId = uid,
                rangoUsuario = rango,
                esMando = esGestor,
                zonaHoraria = zona,
            )
        }

        cargar()
    }

    /** Primera carga (muestra el loader grande sin datos, el refresh si ya hay datos). */
    fun cargar() {
        recargar(esRefresh = false)
    }

    /** Pull-to-refresh. */
    fun refrescar() {
        recargar(esRefresh = true)
    }

    /**
     * Shared path for both loads. It returns at once if a load is already running, which also
     * turns the cargar calls made after each successful change into no-ops while another load is
     * in flight.
     */
    private fun recargar(esRefresh: Boolean) {
        val st = _uiState.value
        if (st.isLoading || st.isRefreshing) return
        // Example of the flags: with an empty list, cargar sets only isLoading. With 3 notes
        // already shown, cargar and refrescar both set only isRefreshing, so the big loader never
        // hides existing data.
        _uiState.update {
            it.copy(
                isLoading = it.avisos.isEmpty() && !esRefresh,
                isRefreshing = esRefresh || it.avisos.isNotEmpty(),
                errorCarga = null,
            )
        }
        viewModelScope.launch {
            // Muestra la copia local mientras llega la respuesta (sólo si aún no hay avisos).
            val clave = claveCopia
            // The cache is read only when nothing is displayed yet, so it never overwrites data
            // from an earlier load.
            if (clave != null && _uiState.value.avisos.isEmpty()) {
                // A read failure and an absent store both give null, and the load continues to the
                // repository.
                val cacheados = runCatching { copiaLocal?.leer(clave) }.getOrNull()
                if (cacheados != null) {
                    _uiState.update { st ->
                        st.copy(
                            avisos = cacheados.filter {
                                // Cached entries get the same filter as aplicarCambio: completed
                                // notes and notes not visible to this rank are dropped.
                                !it.realizado && it.visibilidad.visiblePara(st.rangoUsuario)
                            },
                            isLoading = false,
                            isRefreshing = true,
                        )
                    }
                }
            }
            ejecutarOperacion(
                mostrarCarga = false,
                nombre = "listarAvisos",
                operacion = { repository.listar() },
                onExito = { nuevos ->
                    val vigentes = nuevos.filter { !it.realizado }
                    guardarCopia(vigentes)
                    _uiState.update {
                        // The server list, minus completed notes, replaces whatever the cache
                        // showed. The same list was just saved as the local copy and is then used
                        // to prune the read ids.
                        it.copy(
                            avisos = vigentes,
                            isLoading = false,
                            isRefreshing = false,
                            errorCarga = null,
                        )
                    }
                    podarLeidos(vigentes)
                },
                onError = { e ->
                    val msg = mensaje(e, "No se pudieron cargar las notas")
                    if (esRefresh) mostrarAviso(false, msg)
                    if (_uiState.value.avisos.isEmpty()) {
                        // The full-screen error is set only when no notes are shown. A refrescar
                        // failure also goes to the overlay, while a cargar failure with data on
                        // screen keeps the list and shows nothing.
                        _uiState.update { it.copy(errorCarga = msg) }
                    }
                },
                onFinal = {
                    _uiState.update { it.copy(isLoading = false, isRefreshing = false) }
                },
            )
        }
    }

    /** Persiste la copia local (fail-soft: un fallo de almacenamiento no rompe la acción). */
    private fun guardarCopia(avisos: List<Aviso>) {
        // Nothing is stored without a key or a store.
        val clave = claveCopia ?: return
        val almacen = copiaLocal ?: return
        // The write runs in its own coroutine and any failure is swallowed, so callers never wait
        // on storage or fail because of it.
        viewModelScope.launch { runCatching { almacen.guardar(clave, avisos) } }
    }

    /** Muta la lista y replica la copia local (descarta realizadas y no visibles). */
    private fun aplicarCambio(mutar: (List<Aviso>) -> List<Aviso>) {
        // Used after each successful create, update, completion or deletion to show the result
        // before the reload arrives.
        val rango = _uiState.value.rangoUsuario
        // After the mutation, completed and invisible notes are dropped. The list is sorted newest
        // fechaCreacion first, with the higher id first on ties, so a saved note appended at the
        // end moves back to its date position.
        val nuevos = mutar(_uiState.value.avisos)
            .filter { !it.realizado && it.visibilidad.visiblePara(rango) }
            .sortedWith(compareByDescending<Aviso> { it.fechaCreacion }.thenByDescending { it.id })
        _uiState.update { it.copy(avisos = nuevos) }
        // The cache receives exactly the list now on screen.
        guardarCopia(nuevos)
    }

    // ── Leídos (estado personal, guardado en preferencias) ──

    fun marcarLeido(aviso: Aviso) {
        // Adding an id already present leaves the set unchanged but still rewrites the
        // preferences.
        guardarLeidos(_uiState.value.idsLeidos + aviso.id)
    }

    /** "Marcar todas como leídas": todo lo nuevo pasa a leído. */
    fun marcarTodasLeidas() {
        val st = _uiState.value
        // Only notes currently in the list for which esNueva is true are added. If there are none,
        // nothing is saved.
        val nuevos = st.avisos.filter { st.esNueva(it) }.map { it.id }
        if (nuevos.isEmpty()) return
        guardarLeidos(st.idsLeidos + nuevos)
    }

    /** Limpia del estado los leídos que ya no existen. */
    private fun podarLeidos(vigentes: List<Aviso>) {
        // Example: read ids {1, 2, 5} with current ids {1, 5, 9} are saved as {1, 5}. When no read
        // id is stale, nothing is written.
        val ids = vigentes.map { it.id }.toSet()
        val st = _uiState.value
        if (st.idsLeidos.any { it !in ids }) {
            guardarLeidos(st.idsLeidos.filter { it in ids }.toSet())
        }
    }

    private fun guardarLeidos(ids: Set<Long>) {
        // State changes first so the UI reacts at once. Persisting needs the user id and runs in a
        // separate coroutine.
        _uiState.update { it.copy(idsLeidos = ids) }
        val uid = _uiState.value.miUsuarioEmpresaId ?: return
        viewModelScope.launch { preferencias?.guardarLeidos(uid, ids) }
    }

    // ── Editor ──

    fun abrirCrear() {
        // A new create starts without an idempotency key, so guardar generates a fresh one on its
        // first attempt.
        crearKey = null
        _uiState.update {
            it.copy(
                mostrarEditor = true,
                editando = null,
                form = AvisoForm(),
            )
        }
    }

    /**
     * Copies the note's editable fields into a new form. A non-null editando makes guardar send an
     * update instead of a create.
     */
    fun abrirEditar(aviso: Aviso) {
        _uiState.update {
            it.copy(
                mostrarEditor = true,
                editando = aviso,
                form = AvisoForm(
                    texto = aviso.texto,
                    color = aviso.color,
                    visibilidad = aviso.visibilidad,
                    esTarea = aviso.esTarea,
                    fechaExpira = aviso.fechaExpira,
                ),
            )
        }
    }

    fun cerrarEditor() {
        // The editor cannot be closed while a save is running.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(mostrarEditor = false, editando = null, form = AvisoForm()) }
    }

    fun updateTexto(texto: String) {
        // Typing clears the empty-text error raised by guardar.
        _uiState.update { it.copy(form = it.form.copy(texto = texto, textoError = null)) }
    }

    fun updateColor(color: ColorAviso) {
        _uiState.update { it.copy(form = it.form.copy(color = color)) }
    }

    fun updateVisibilidad(visibilidad: VisibilidadAviso) {
        _uiState.update { it.copy(form = it.form.copy(visibilidad = visibilidad)) }
    }

    fun updateEsTarea(esTarea: Boolean) {
        _uiState.update { it.copy(form = it.form.copy(esTarea = esTarea)) }
    }

    fun updateFechaExpira(fecha: String?) {
        _uiState.update { it.copy(form = it.form.copy(fechaExpira = fecha)) }
    }

    fun guardar() {
        val st = _uiState.value
        if (st.isSubmitting) return
        val form = st.form
        // Only the trimmed text is validated and sent. Text made only of blanks sets textoError,
        // and no request is made.
        val texto = form.texto.trim()
        if (texto.isEmpty()) {
            _uiState.update { it.copy(form = it.form.copy(textoError = "Escribe algo en la nota")) }
            return
        }

        val editando = st.editando
        // A create reuses crearKey across retries after an error and generates a key only when
        // none exists. An update passes null.
        val key = if (editando == null) (crearKey ?: Uuid.random().toString().also { crearKey = it }) else null

        // isSubmitting is set before the call, so repeated taps stop at the check above.
        _uiState.update { it.copy(form = it.form.copy(errorGuardar = null), isSubmitting = true) }

        ejecutarOperacion(
            nombre = if (editando == null) "crearAviso" else "actualizarAviso",
            operacion = {
                guardarAviso(editando, key, texto, form)
            },
            onExito = { guardado ->
                crearKey = null
                aplicarCambio { lista -> lista.filter { it.id != guardado.id } + guardado }
                _uiState.update {
                    // On success the saved note replaces any entry with the same id, the editor
                    // resets, and cargar syncs with the server. crearKey is cleared so the next
                    // create gets a new key.
                    it.copy(mostrarEditor = false, editando = null, form = AvisoForm(), isSubmitting = false)
                }
                mostrarAviso(true, if (editando == null) "Nota agregada" else "Nota actualizada")
                // Sincroniza con el servidor.
                cargar()
            },
            onError = { e ->
                _uiState.update {
                    // On error the editor stays open showing the message, and crearKey is kept so
                    // a retry reuses it.
                    it.copy(
                        form = it.form.copy(errorGuardar = mensaje(e, "No se pudo guardar la nota")),
                        isSubmitting = false,
                    )
                }
            },
            onCancelado = { _uiState.update { it.copy(isSubmitting = false) } },
            onFinal = { _uiState.update { it.copy(isSubmitting = false) } },
        )
    }

    // ── Marcar como realizada ──

    fun marcarRealizado(aviso: Aviso) {
        // Shares isSubmitting with the editor and deletion, so only one of these actions runs at a
        // time.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }
        // On success the note leaves the list at once. On failure the list is untouched and an
        // overlay shows the message.
        ejecutarOperacion(
            nombre = "realizarAviso",
            operacion = { repository.realizar(aviso.id) },
            onExito = {
                aplicarCambio { lista -> lista.filter { it.id != aviso.id } }
                mostrarAviso(true, "Nota marcada como hecha")
                cargar()
            },
            onError = { e -> mostrarAviso(false, mensaje(e, "No se pudo marcar la nota")) },
            onFinal = { _uiState.update { it.copy(isSubmitting = false) } },
        )
    }

    // ── Eliminación ──

    fun pedirEliminar(aviso: Aviso) {
        // Only records the note awaiting confirmation. Nothing is deleted until confirmarEliminar
        // runs.
        _uiState.update { it.copy(eliminando = aviso, error = null) }
    }

    fun cancelarEliminar() {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(eliminando = null, error = null) }
    }

    fun confirmarEliminar() {
        // Requires a pending note set by pedirEliminar.
        val aviso = _uiState.value.eliminando ?: return
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true, error = null) }

        // On failure the error goes into state and eliminando stays set, so the confirmation can
        // be retried. On success eliminando is cleared.
        ejecutarOperacion(
            nombre = "eliminarAviso",
            operacion = { repository.eliminar(aviso.id) },
            onExito = {
                aplicarCambio { lista -> lista.filter { it.id != aviso.id } }
                _uiState.update { it.copy(isSubmitting = false, eliminando = null) }
                mostrarAviso(true, "Nota eliminada")
                cargar()
            },
            onError = { e -> _uiState.update { it.copy(error = mensaje(e, "No se pudo eliminar la nota")) } },
            onFinal = { _uiState.update { it.copy(isSubmitting = false) } },
        )
    }

    /** Toda acción concluida da feedback: overlay de error o sonido de éxito. */
    private fun mostrarAviso(exito: Boolean, mensaje: String) {
        // Success plays only a sound, and failure goes only to the overlay bus. Each is skipped
        // when its dependency is absent.
        if (exito) sonido?.play(FeedbackSound.EXITO)
        else uiMessageBus?.emit(OverlayMessages.errorGenerico(mensaje))
    }

    /**
     * A 403 always gets the fixed permission text. Otherwise the backend message is used, or the
     * caller's fallback when that message is blank.
     */
    private fun mensaje(e: BackendException, fallback: String): String = when (e.statusCode) {
        403 -> "No tienes permiso para esta acción."
        else -> e.mensaje.ifBlank { fallback }
    }
}
