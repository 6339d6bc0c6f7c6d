package com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain.FelActivacionRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de "Mi Facturación FEL". Patrón `cargarSiEsNecesario()` +
 * `cargar()`.
 *
 * **El 404 NO se trata como error**: se muestra como un estado propio
 * (`NoActivado`). Cualquier otro error del backend cae en `Error` con el
 * mensaje del backend.
 */
class FelActivacionViewModel(
    private val repository: FelActivacionRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<FelActivacionUiState>(FelActivacionUiState.Loading)
    val uiState: StateFlow<FelActivacionUiState> = _uiState.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private var cargaInicialEjecutada = false

    /**
     * Dispara la carga inicial sólo la primera vez que se llama.
     * Las llamadas posteriores no repiten la carga.
     */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        // Set before loading, so later calls do nothing even if the first load fails.
        cargaInicialEjecutada = true
        cargar()
    }

    fun cargar() {
        viewModelScope.launch {
            // Unlike refrescar(), a full reload replaces the screen with Loading first.
            _uiState.value = FelActivacionUiState.Loading
            fetch()
        }
    }

    fun refrescar() {
        // Ignores the call while a refresh is still running. uiState is not reset to Loading, so
        // the current content stays visible.
        if (_isRefreshing.value) return
        viewModelScope.launch {
            _isRefreshing.value = true
            try {
                fetch()
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    private suspend fun fetch() {
        try {
            val data = repository.obtenerMiActivacion()
            _uiState.value = data?.let { FelActivacionUiState.Success(it) } ?: FelActivacionUiState.NoActivado
        } catch (e: CancellationException) {
            throw e
        } catch (e: BackendException) {
            if (e.statusCode == 404) {
                _uiState.value = FelActivacionUiState.NoActivado
            } else {
                // A blank backend message falls back to a fixed text.
                _uiState.value = FelActivacionUiState.Error(
                    e.mensaje.ifBlank { "Error al cargar la activación FEL" }
                )
            }
        } catch (e: Exception) {
            _uiState.value = FelActivacionUiState.Error(
                e.message ?: "Error al cargar la activación FEL"
            )
        }
    }
}
