package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PrestamosViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(PrestamosUiState())

    // Loads the counterparties of the given type, unless a load is already running
    // or the list is cached and no refresh is forced.
    private fun cargarContrapartes(tipo: ContraparteTipo, forzar: Boolean = false) {
        val actual = _uiState.value

        // Either set holding the type means a request for it is already in flight.
        if (tipo in actual.cargandoContrapartes || tipo in actual.refrescandoContrapartes) return

        val yaCacheado = actual.contrapartes.containsKey(tipo)
        if (yaCacheado && !forzar) return

        _uiState.update { state ->
            if (yaCacheado) {
                // A cached type is marked as refreshing rather than loading, so its current list
                // can stay on screen meanwhile.
                state.copy(refrescandoContrapartes = state.refrescandoContrapartes + tipo)
            } else {
                state.copy(cargandoContrapartes = state.cargandoContrapartes + tipo)
            }
        }

        // onFinally clears the type from both sets; on error the previously cached list is kept.
        ejecutarOperacion(
            mostrarLoading = false,
            nombreCache = "contrapartesPrestamo",
            onSuccess = { lista ->
                _uiState.update { state ->
                    state.copy(contrapartes = state.contrapartes + (tipo to lista))
                }
            },
            onError = { e ->
                _uiState.update {
                    // A blank error message falls back to text naming the counterparty type.
                    it.copy(
                        mensajeError = e.mensaje.takeIf { msg -> msg.isNotBlank() }
                            ?: "No se pudo cargar ${tipo.labelCorto.lowercase()}"
                    )
                }
            },
            onFinally = {
                _uiState.update { state ->
                    state.copy(
                        cargandoContrapartes = state.cargandoContrapartes - tipo,
                        refrescandoContrapartes = state.refrescandoContrapartes - tipo
                    )
                }
            },
            operacion = { obtenerContrapartes(tipo) }
        )
    }

}
