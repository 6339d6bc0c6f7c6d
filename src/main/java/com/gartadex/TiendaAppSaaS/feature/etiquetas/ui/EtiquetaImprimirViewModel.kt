/*
 * Holds the state of the label printing screen in a single StateFlow of EtiquetaImprimirUiState
 * that the UI observes. Every setter copies that state through update, so a change to one field
 * never overwrites the others. Saved designs are loaded, saved and deleted through
 * EtiquetaPlantillaRepository in viewModelScope, and each result is merged back into the same
 * state. Printing and printer checks use the optional ImpresionEtiquetas. When it is null, those
 * calls fail at once without launching a coroutine. Busy flags such as cargandoDisenos,
 * guardandoDiseno and verificandoEtiquetadora make repeated calls return early while work is
 * running.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.CamposEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.DestinoImpresion
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EstiloGuiaCorte
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaContenido
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPlantillaRepository
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.ImpresionEtiquetas
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.PlantillaEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.PlantillaEtiquetaGuardada
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout
import java.util.concurrent.CancellationException
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The printer, session, sound and message bus are all nullable, and each use goes through ?. or an
 * explicit null branch, so the view model still runs when they are absent.
 */
class EtiquetaImprimirViewModel(
    private val plantillaRepository: EtiquetaPlantillaRepository,
    private val impresion: ImpresionEtiquetas?,
    internal val feedbackSoundPlayer: FeedbackSoundPlayer? = null,
    private val sessionManager: SessionManager? = null,
    private val uiMessageBus: UiMessageBus? = null,
) : ViewModel() {

    /**
     * Internal rather than private, so code in the same module can read and write the state
     * directly.
     */
    internal val _uiState = MutableStateFlow(EtiquetaImprimirUiState())
    val uiState: StateFlow<EtiquetaImprimirUiState> = _uiState.asStateFlow()

    /**
     * Designs load as soon as the view model is created, so the saved list is filled before the
     * user opens it.
     */
    init {
        cargarDisenos()
    }

    /** `true` si el usuario tiene rol `ADMIN`; sin SessionManager es `true`. */
    val puedeGuardarDisenos: Boolean
        get() = sessionManager?.hasAnyRole(AppRole.ADMIN) ?: true

    /** Avisa por overlay que no tiene permiso para guardar un diseño (sin tocar el estado de la pantalla). */
    fun avisarSinPermisoGuardar() {
        // With no bus the call does nothing, and the screen state is left untouched either way.
        uiMessageBus?.emit(
            OverlayMessages.permisoDenegado(
                "No tienes permiso para guardar diseños de etiqueta. Pídeselo a un administrador."
            )
        )
    }

    fun cargarDisenos() {
        // The guard stops a second concurrent load, for example a manual refresh while the load
        // started in init is still running.
        if (_uiState.value.cargandoDisenos) return
        _uiState.update { it.copy(cargandoDisenos = true, errorDisenos = null) }
        // The loading flag is set before launching, so a call made right after this one already
        // sees cargandoDisenos = true.
        viewModelScope.launch {
            try {
                // Sorting is case-insensitive, so "beta" and "Alfa" are listed as Alfa, beta.
                val lista = plantillaRepository.listar().sortedBy { it.nombre.lowercase() }
                _uiState.update { it.copy(cargandoDisenos = false, disenosGuardados = lista) }
            } catch (e: CancellationException) {
                _uiState.update { it.copy(cargandoDisenos = false) }
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        cargandoDisenos = false,
                        errorDisenos = e.message ?: "No se pudieron cargar los diseños.",
                    )
                }
            }
        }
    }

    fun setDestino(destino: DestinoImpresion) {
        _uiState.update { it.copy(destino = destino) }
        // The printer is checked automatically only when the thermal destination is chosen and
        // connectivity is still unknown (null). Once it is true or false, switching back does not
        // check again.
        if (
            destino == DestinoImpresion.TERMICA &&
            _uiState.value.etiquetadoraConectada == null
        ) {
            verificarEtiquetadora()
        }
    }

    fun verificarEtiquetadora() {
        if (_uiState.value.verificandoEtiquetadora) return
        // Without a printer it reports not connected right away and never sets the verifying flag.
        val r = impresion ?: run {
            _uiState.update { it.copy(etiquetadoraConectada = false) }
            return
        }
        _uiState.update { it.copy(verificandoEtiquetadora = true) }
        // The private overload that takes the printer does the actual check inside the coroutine.
        viewModelScope.launch { verificarEtiquetadora(r) }
    }

    // -------- Preajustes --------

    fun setTamanoHoja(hoja: TamanoHoja) {
        _uiState.update { it.copy(tamanoHoja = hoja) }
    }

    fun seleccionarPreset(preset: TamanoEtiqueta) {
        _uiState.update { it.copy(presetSeleccionado = preset, usarCustom = false) }
    }

    fun activarCustom(activo: Boolean) {
        _uiState.update { it.copy(usarCustom = activo) }
    }

    /** Solo deja dígitos y puntos. */
    fun setAnchoCustom(v: String) {
        // For example, "12.5 mm" becomes "12.5". The text is stored without being parsed, so it is
        // validated later through customValido.
        _uiState.update { it.copy(anchoCustom = v.filter { c -> c.isDigit() || c == '.' }) }
    }

    fun setAltoCustom(v: String) {
        // Uses the same digit-and-dot filter as the width.
        _uiState.update { it.copy(altoCustom = v.filter { c -> c.isDigit() || c == '.' }) }
    }

    // -------- CamposEtiqueta --------

    /** Cambiar CamposEtiqueta a mano deshace la marca de diseño (deja de ser el catálogo exacto). */
    private fun setCampos(transform: (CamposEtiqueta) -> CamposEtiqueta) {
        // Clearing plantillaId on every field change means a catalog template counts as applied
        // only while its fields are exactly as it set them.
        _uiState.update { it.copy(campos = transform(it.campos), plantillaId = null) }
    }

    fun setMostrarNombre(v: Boolean) = setCampos { it.copy(mostrarNombre = v) }
    fun setMostrarPrecio(v: Boolean) = setCampos { it.copy(mostrarPrecio = v) }
    fun setMostrarTextoLibre(v: Boolean) = setCampos { it.copy(mostrarTextoLibre = v) }
    fun setMostrarUnidadNombre(v: Boolean) = setCampos { it.copy(mostrarUnidadNombre = v) }
    fun setMostrarUnidadAbreviatura(v: Boolean) = setCampos { it.copy(mostrarUnidadAbreviatura = v) }

    fun setTextoLibre(v: String) {
        // Free text is cut to 40 characters and does not unmark the template, because it is not
        // part of CamposEtiqueta.
        _uiState.update { it.copy(textoLibre = v.take(40)) }
    }

    fun setCantidad(v: String) {
        // Only digits are kept, at most three, so "1a234" becomes "123" and the quantity stays
        // within 0–999.
        _uiState.update { it.copy(cantidad = v.filter(Char::isDigit).take(3)) }
    }

    fun setGuiasCorte(v: Boolean) {
        _uiState.update { it.copy(guiasCorte = v) }
    }

    fun setEstiloGuia(v: EstiloGuiaCorte) {
        _uiState.update { it.copy(estiloGuia = v) }
    }

    fun setVerPreviewHoja(v: Boolean) {
        _uiState.update { it.copy(verPreviewHoja = v) }
    }

    // -------- Canvas: layout libre --------

    fun setLayout(layout: PlantillaLayout) { _uiState.update { it.copy(diseno = layout) } }

    /**
     * A null design means the free layout is dropped.
     */
    fun resetLayout() { _uiState.update { it.copy(diseno = null) } }

    /** Aplica una plantilla del catálogo (tamaño + casillas), limpia el diseño libre y desmarca el diseño cargado. */
    fun aplicarPlantilla(plantilla: PlantillaEtiqueta) {
        // Sets size, fields and template id together in one update, and clears both the free
        // design and the loaded design mark, so the template fully replaces whatever was on the
        // canvas.
        _uiState.update {
            it.copy(
                presetSeleccionado = plantilla.tamanoSugerido,
                usarCustom = false,
                campos = plantilla.campos,
                plantillaId = plantilla.id,
                diseno = null,
                disenoGuardadoUuid = null,
            )
        }
    }

    /**
     * Salta al canvas libre desde la guía: desmarca la plantilla del catálogo y el diseño
     * cargado. Sin plantilla marcada, fija el layout efectivo actual como diseño libre.
     */
    fun activarDisenoCustom() {
        // With a catalog template marked, only the marks are cleared and diseno keeps its value.
        // Otherwise the current layoutEfectivo is copied into diseno so the canvas starts from
        // what was shown.
        _uiState.update {
            if (it.plantillaId != null) it.copy(plantillaId = null, disenoGuardadoUuid = null)
            else it.copy(plantillaId = null, diseno = it.layoutEfectivo, disenoGuardadoUuid = null)
        }
    }

    fun limpiarErrorGuardarDiseno() {
        _uiState.update { it.copy(errorGuardarDiseno = null) }
    }

    /**
     * Guarda el diseño *libre* actual con [nombre]. Re-guardar con un nombre que ya
     * existe (el mismo diseño cargado, o coincidencia exacta por nombre) **actualiza** ese diseño
     * en vez de duplicarlo. Valida nombre no vacío. Deshabilita mientras guarda y muestra errores.
     */
    @OptIn(ExperimentalUuidApi::class)
    fun guardarDiseno(nombre: String) {
        // The name is trimmed before the blank check, so "  " is rejected and " Promo " is saved
        // as "Promo".
        val n = nombre.trim()
        if (n.isBlank()) return
        val s = _uiState.value
        // Returns while a save is running, so a double tap does not start two writes.
        if (s.guardandoDiseno) return

        _uiState.update { it.copy(guardandoDiseno = true, errorGuardarDiseno = null) }
        // Layout and target uuid are taken from the snapshot s, before the coroutine runs, so
        // edits made during the save do not change what is written.
        val layout = s.layoutEfectivo
        // Resolver el UUID destino: el diseño cargado (si sigue existiendo), o cualquier diseño
        // guardado con el mismo nombre, para no crear duplicados; si no, id nuevo (crear).
        val uuidDestino = s.disenoGuardadoUuid?.takeIf { uuid -> s.disenosGuardados.any { it.uuid == uuid } }
            ?: s.disenosGuardados.firstOrNull { it.nombre == n }?.uuid
            ?: Uuid.random().toString()

        // The target uuid is resolved in order: the loaded design if it is still in the list, then
        // an exact, case-sensitive name match, then a new random uuid. For example, saving "Promo"
        // while a stored "Promo" exists reuses its uuid.
        viewModelScope.launch {
            try {
                val guardado = plantillaRepository.guardar(uuidDestino, n, layout)
                _uiState.update {
                    // Any entry with the returned uuid is removed before the result is added, so
                    // re-saving replaces the entry instead of listing it twice.
                    val sinViejo = it.disenosGuardados.filterNot { d -> d.uuid == guardado.uuid }
                    val lista = (sinViejo + guardado).sortedBy { d -> d.nombre.lowercase() }
                    // disenoGuardadoToken grows by one on every successful save, even when the
                    // uuid stays the same.
                    it.copy(
                        guardandoDiseno = false,
                        disenoGuardadoUuid = guardado.uuid,
                        disenosGuardados = lista,
                        disenoGuardadoToken = it.disenoGuardadoToken + 1,
                    )
                }
            } catch (e: CancellationException) {
                // As with loading, the busy flag is cleared before the cancellation is rethrown.
                _uiState.update { it.copy(guardandoDiseno = false) }
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        guardandoDiseno = false,
                        errorGuardarDiseno = e.message ?: "No se pudo guardar el diseño.",
                    )
                }
                // A failed save also plays the error sound when a player is available. Success
                // plays nothing.
                feedbackSoundPlayer?.play(FeedbackSound.ERROR)
            }
        }
    }

    /**
     * Carga el diseño [guardado] en el canvas libre y marca el tamaño con sus medidas.
     * No-op si el diseño no tiene casillas.
     */
    fun cargarDisenoGuardado(guardado: PlantillaEtiquetaGuardada) {
        // A design with no elements is ignored, so the current canvas and size are kept.
        val layout = guardado.toLayout()
        if (layout.elementos.isEmpty()) return
        _uiState.update { s ->
            val presetCoincide = TamanoEtiqueta.PRESETS.find {
                it.anchoMm == guardado.anchoMm && it.altoMm == guardado.altoMm
            }
            // A preset is chosen only when both width and height are exactly equal as Doubles. If
            // no preset matches, custom mode opens with the stored sizes, and when one does match,
            // the previous custom texts are kept.
            s.copy(
                // Si el tamaño guardado coincide con un preset, selecciónalo; si no, ábrelo en
                // custom con esas medidas.
                presetSeleccionado = presetCoincide ?: s.presetSeleccionado,
                usarCustom = presetCoincide == null,
                anchoCustom = if (presetCoincide == null) guardado.anchoMm.fmtMm() else s.anchoCustom,
                altoCustom = if (presetCoincide == null) guardado.altoMm.fmtMm() else s.altoCustom,
                plantillaId = null,
                diseno = layout,
                disenoGuardadoUuid = guardado.uuid,
            )
        }
    }

    /** Elimina un diseño guardado y lo quita de la lista; si era el cargado, lo desmarca. */
    fun eliminarDisenoGuardado(guardado: PlantillaEtiquetaGuardada) {
        viewModelScope.launch {
            try {
                // The list is updated only after the repository delete succeeds, so a failed
                // delete leaves the entry shown.
                plantillaRepository.eliminar(guardado.uuid)
                _uiState.update { s ->
                    val lista = s.disenosGuardados.filterNot { it.uuid == guardado.uuid }
                    s.copy(
                        disenosGuardados = lista,
                        disenoGuardadoUuid = if (s.disenoGuardadoUuid == guardado.uuid) null else s.disenoGuardadoUuid,
                    )
                }
            } catch (e: CancellationException) {
                // There is no busy flag for delete, so cancellation is just rethrown.
                throw e
            } catch (e: Exception) {
                // A delete error goes to the general estado instead of a design-specific error
                // field, so it shows like a print error.
                _uiState.update {
                    it.copy(estado = EstadoEtiqueta.Error(e.message ?: "No se pudo eliminar el diseño."))
                }
            }
        }
    }

    /**
     * Whole values lose the decimal part, so 50.0 becomes "50" while 32.5 stays "32.5".
     */
    private fun Double.fmtMm(): String = if (this % 1.0 == 0.0) toLong().toString() else toString()

    /**
     * Returns estado to Idle after a print result or error has been shown.
     */
    fun limpiarEstado() {
        _uiState.update { it.copy(estado = EstadoEtiqueta.Idle) }
    }

    /** Imprime en segundo plano en [viewModelScope] con el estado actual. */
    fun imprimir(contenido: EtiquetaContenido, presentacionId: Long) {
        // The snapshot s is taken before estado becomes Trabajando, and it is the state handed to
        // ejecutarImpresion.
        val s = _uiState.value
        if (s.trabajando) return
        // Checks run in this order: busy, then custom size, then printer. A missing printer is
        // reported only when the size is valid.
        if (!s.customValido) {
            _uiState.update { it.copy(estado = EstadoEtiqueta.Error("Ingresa un ancho y alto válidos para la etiqueta.")) }
            return
        }
        val r = impresion ?: run {
            _uiState.update { it.copy(estado = EstadoEtiqueta.Error("No se pudo imprimir.")) }
            return
        }
        // Trabajando is set before launching, so an immediate second call returns through the
        // trabajando check.
        _uiState.update { it.copy(estado = EstadoEtiqueta.Trabajando) }
        viewModelScope.launch {
            ejecutarImpresion(s, r, contenido, presentacionId)
        }
    }
}
