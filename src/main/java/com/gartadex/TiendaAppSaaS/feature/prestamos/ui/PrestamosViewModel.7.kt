package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PrestamosViewModel(
    private val repository: PrestamoRepository,
    private val fuenteDineroRepository: FuenteDineroRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PrestamosUiState())

    // The sources are loaded only once: skipped while a load runs or when the list is already filled.
    fun cargarFuentesDinero() {
        val current = _uiState.value
        if (current.isCargandoFuentes || current.fuentesDinero.isNotEmpty()) return
        // The flag is raised before the request starts, so a second call made meanwhile returns at
        // the guard. The old error is cleared so it doesn't stay on screen during the retry.
        _uiState.update { it.copy(isCargandoFuentes = true, errorFuentes = null) }
        ejecutarOperacion(
            key = "fuentesPrestamo",
            request = { fuenteDineroRepository.listarActivas() },
            onSuccess = { fuentes ->
                _uiState.update {
                    it.copy(
                        fuentesDinero = fuentes
                    )
                }
            },
            onError = { error ->
                val message = when {
                    // A 403 is checked first, so it always shows the fixed permission message,
                    // even when the server sent its own text.
                    error.statusCode == 403 ->
                        "No tienes permiso para ver las fuentes de dinero."
                    // After an error the list stays empty, so the next call passes the guard and
                    // tries the load again.
                    error.mensaje.isNotBlank() -> error.mensaje
                    else -> "No se pudieron cargar las fuentes de dinero."
                }
                _uiState.update {
                    it.copy(
                        errorFuentes = message
                    )
                }
            },
            trackLoading = false,
            onFinally = {
                _uiState.update { it.copy(isCargandoFuentes = false) }
            }
        )
    }

    fun abrirSelectorFuente(target: SelectorFuenteTarget) {
        _uiState.update { it.copy(mostrarSelectorFuente = true, selectorFuenteTarget = target) }
        // If the sources are already loaded or loading, this returns without a new request.
        cargarFuentesDinero()
    }

    fun cerrarSelectorFuente() {
        // The target is kept, so fuenteSeleccionadaId still reads the form the selector was last
        // opened for.
        _uiState.update { it.copy(mostrarSelectorFuente = false) }
    }

    // Puts the chosen source into the form the selector was opened for, clears its error and closes the selector.
    fun seleccionarFuente(fuente: FuenteDineroComboResponse) {
        _uiState.update { state ->
            when (state.selectorFuenteTarget) {
                SelectorFuenteTarget.DESEMBOLSO -> state.copy(
                    form = state.form.copy(
                        fuenteDineroId = fuente.id,
                        fuenteDineroNombre = fuente.nombre,
                        errorFuente = null
                    ),
                    formError = null,
                    mostrarSelectorFuente = false
                )
                SelectorFuenteTarget.ABONO -> state.copy(
                    abonoForm = state.abonoForm.copy(
                        fuenteDineroId = fuente.id,
                        fuenteDineroNombre = fuente.nombre,
                        errorFuente = null
                    ),
                    mostrarSelectorFuente = false
                )
            }
        }
    }

    /**
     * Reads the chosen source from whichever form matches the current selector target.
     */
    val fuenteSeleccionadaId: Long?
        get() {
            val state = _uiState.value
            return when (state.selectorFuenteTarget) {
                SelectorFuenteTarget.DESEMBOLSO -> state.form.fuenteDineroId
                SelectorFuenteTarget.ABONO -> state.abonoForm.fuenteDineroId
            }
        }

}
