package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoPersonaRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.toContraparte
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * With no sonido given, every sound call is skipped.
 */
class PrestamosViewModel(
    private val repository: PrestamoRepository,
    private val sonido: FeedbackSoundPlayer? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PrestamosUiState())

    fun crearPersona(nombre: String, telefono: String) {
        // A blank name is ignored, and a second tap while a creation is pending is dropped.
        if (nombre.isBlank() || _uiState.value.isCreandoPersona) return

        // The flag is set before the call, and each callback (success, error, already in progress)
        // sets it back to false, so the form is never left locked.
        _uiState.update { state ->
            state.copy(
                isCreandoPersona = true,
                personaError = null,
            )
        }

        // A blank phone is sent as null rather than as an empty string.
        val request = CrearPrestamoPersonaRequest(
            nombre = nombre.trim(),
            telefono = telefono.trim().ifBlank { null },
        )

        ejecutarOperacion(
            true,
            operationKey = "crearPersonaPrestamo",
            onSuccess = { response ->
                val contraparte = response.toContraparte()

                _uiState.update { state ->
                    // Replace any previous entry for this persona and keep the list ordered
                    val personas = state.contrapartes[ContraparteTipo.PERSONA].orEmpty()
                        .filterNot { contraparte.id == it.id }
                        .plus(contraparte)
                        .sortedBy { it.nombre }

                    // Map plus replaces only the PERSONA list; lists for other counterpart types
                    // stay untouched.
                    val nextContrapartes = state.contrapartes + (ContraparteTipo.PERSONA to personas)

                    // The new persona is also selected in the form, and any earlier counterpart
                    // error is cleared.
                    state.copy(
                        contrapartes = nextContrapartes,
                        form = state.form.copy(
                            contraparteTipo = ContraparteTipo.PERSONA,
                            contraparteId = contraparte.id,
                            contraparteNombre = contraparte.nombre,
                            contraparteSubtitulo = contraparte.subtitulo.orEmpty(),
                            contraparteError = null,
                        ),
                        isCreandoPersona = false,
                        personaError = null,
                    )
                }

                sonido?.play(FeedbackSound.EXITO)
            },
            onError = { exception ->
                val message = exception.mensaje.ifBlank { "No se pudo registrar la persona" }
                _uiState.update { state ->
                    state.copy(
                        isCreandoPersona = false,
                        personaError = message,
                    )
                }
                sonido?.play(FeedbackSound.ERROR)
            },
            onAlreadyInProgress = {
                _uiState.update { state ->
                    state.copy(
                        isCreandoPersona = false,
                        personaError = "Hay otra operación en curso",
                    )
                }
            },
            call = {
                repository.crearPersona(request)
            },
        )
    }

    fun limpiarPersonaError() {
        if (_uiState.value.personaError == null) return
        _uiState.update { state ->
            state.copy(personaError = null)
        }
    }

}
