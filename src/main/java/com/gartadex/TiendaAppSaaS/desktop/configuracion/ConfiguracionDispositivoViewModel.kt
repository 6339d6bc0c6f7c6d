/*
 * Keeps a draft of the printer and sound preferences next to the last saved copy, both read once
 * from the stored values when the state is built. The UI edits the draft through onDraft and
 * onVolumen, and guardar writes it back and makes it the new saved copy. Theme mode skips the
 * draft and is written at once. Construction also starts loading the company sales configuration
 * into the same state, with a loading flag and an error message.
 */
package com.gartadex.TiendaAppSaaS.desktop.configuracion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.desktop.core.sonido.PreferenciasSonido
import com.gartadex.TiendaAppSaaS.desktop.core.tema.PreferenciaTema
import com.gartadex.TiendaAppSaaS.desktop.impresion.ImpresoraTicketsDesktop
import com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo.ConfiguracionDispositivoUiState
import com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo.NivelVolumen
import com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo.PreferenciasDispositivoDraft
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel de las preferencias de esta computadora: impresora de tickets, sonidos de caja y
 * tema. También carga la configuración de ventas de la empresa.
 *
 * Los cambios de impresora y sonido quedan pendientes hasta "Guardar"; el tema se aplica al
 * momento de elegirlo.
 */
class ConfiguracionDispositivoViewModel(
    private val impresora: ImpresoraTicketsDesktop,
    private val sonido: PreferenciasSonido,
    private val reproductor: FeedbackSoundPlayer,
    private val configuracionVentas: ConfiguracionVentasRepository,
    private val tema: PreferenciaTema,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        run {
            // Draft and guardado start as the same value, so nothing is pending until the user
            // edits something.
            val draft = leerGuardado()
            ConfiguracionDispositivoUiState(
                draft = draft,
                guardado = draft,
                modoTema = tema.modo.value,
            )
        },
    )
    val uiState: StateFlow<ConfiguracionDispositivoUiState> = _uiState.asStateFlow()

    /**
     * This block comes after _uiState because Kotlin runs initializers in declaration order, and
     * cargarEmpresa reads the state.
     */
    init {
        cargarEmpresa()
    }

    /**
     * The preference is written before the state is updated, so the screen only shows a mode that
     * has already been applied.
     */
    fun onModoTema(modo: ThemeMode) {
        tema.cambiar(modo)
        _uiState.update { it.copy(modoTema = modo) }
    }

    /** Lectura directa de los valores guardados, una sola vez al construir el estado. */
    private fun leerGuardado(): PreferenciasDispositivoDraft =
        PreferenciasDispositivoDraft(
            agruparTicketPorCategoria = impresora.agruparTicket.value,
            abrirCajonAlCobrar = impresora.abrirCajonAlCobrar.value,
            sonidosActivados = sonido.activados.value,
            nivelVolumen = NivelVolumen.desdeFactor(sonido.volumen.value),
        )

    /** Carga la configuración de ventas de la empresa; no hace nada si ya hay una carga en curso. */
    fun cargarEmpresa() {
        // This guard stops a second call from launching a parallel load while the flag is true.
        if (_uiState.value.cargandoEmpresa) return
        // Clearing errorEmpresa here means a retry hides the old message while loading.
        _uiState.update { it.copy(cargandoEmpresa = true, errorEmpresa = null) }
        viewModelScope.launch {
            try {
                val config = configuracionVentas.obtener()
                _uiState.update { it.copy(empresa = config, cargandoEmpresa = false) }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that closing viewModelScope stops the coroutine
                // instead of showing an error message.
                throw e
            } catch (e: BackendException) {
                // Only status 0 and 403 get their own message; a 500, for example, falls through
                // to the generic text.
                val mensaje = when (e.statusCode) {
                    0 -> "Sin conexión. Revisa tu internet e inténtalo de nuevo."
                    403 -> "No tienes permiso para ver la configuración de ventas"
                    else -> "No se pudo cargar la configuración de la empresa"
                }
                _uiState.update { it.copy(cargandoEmpresa = false, errorEmpresa = mensaje) }
            } catch (e: Exception) {
                // Any other exception also clears the loading flag, so cargarEmpresa can be called
                // again to retry.
                _uiState.update {
                    it.copy(cargandoEmpresa = false,
                        errorEmpresa = "No se pudo cargar la configuración de la empresa")
                }
            }
        }
    }

    fun onDraft(draft: PreferenciasDispositivoDraft) {
        // This replaces the whole draft and stores nothing; the change stays pending until
        // guardar.
        _uiState.update { it.copy(draft = draft) }
    }

    /** Cambiar el nivel de volumen reproduce una previsualización del sonido de éxito. */
    fun onVolumen(nivel: NivelVolumen) {
        _uiState.update { it.copy(draft = it.draft.copy(nivelVolumen = nivel)) }
        // The preview plays at the new factor right away, even though the level is not stored
        // until guardar.
        reproductor.previsualizar(FeedbackSound.EXITO, nivel.factor)
    }

    fun guardar() {
        val draft = _uiState.value.draft
        // Nothing is written unless the state reports isDirty.
        if (!_uiState.value.isDirty) return
        impresora.guardarAgruparTicket(draft.agruparTicketPorCategoria)
        impresora.guardarAbrirCajon(draft.abrirCajonAlCobrar)
        sonido.guardar(draft.sonidosActivados, draft.nivelVolumen.factor)
        // guardado is set only after all three writes, so it matches what was just stored.
        _uiState.update { it.copy(guardado = draft) }
    }
}
