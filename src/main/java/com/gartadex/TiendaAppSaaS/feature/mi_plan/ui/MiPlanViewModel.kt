/*
 * Loads the plan from the repository and exposes it as a StateFlow of MiPlanUiState, with a
 * separate refreshing flag. The initial load and the manual refresh both go through fetch, but
 * only the initial load resets the screen to Loading first. After a successful fetch, the pending
 * invoices are passed to the optional manager. A failed refresh keeps a plan that is already
 * shown, except on a 403.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.FacturasPendientesManager
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiPlanRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MiPlanViewModel(
    private val repository: MiPlanRepository,
    private val facturasPendientesManager: FacturasPendientesManager? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow<MiPlanUiState>(MiPlanUiState.Loading)
    val uiState: StateFlow<MiPlanUiState> = _uiState.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Guards cargarSiEsNecesario only; cargar and refrescar ignore it.
     */
    private var cargaInicialEjecutada = false

    /**
     * Solo se ejecuta una vez por ViewModel.
     */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        cargar()
    }

    /** Carga inicial: muestra el spinner de página completa. */
    fun cargar() {
        viewModelScope.launch {
            // Replacing any earlier Success with Loading means a failure in this load is always
            // shown as an error.
            _uiState.value = MiPlanUiState.Loading
            fetch()
        }
    }

    /** Refresco manual: NO muestra spinner de página completa. */
    fun refrescar() {
        // Ignores a refresh while one is still flagged as running.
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
            val plan = repository.obtenerMiPlan()
            _uiState.value = MiPlanUiState.Success(plan)
            facturasPendientesManager?.actualizar(plan.facturasPendientes)
        } catch (e: CancellationException) {
            throw e
        } catch (e: BackendException) {
            // Si ya hay datos en pantalla, no sobreescribir con un error de red/servidor:
            // el refresco silencioso no debe borrar contenido ya visible.
            if (_uiState.value is MiPlanUiState.Success && e.statusCode != 403) return
            _uiState.value = when (e.statusCode) {
                403 -> MiPlanUiState.PermisoDenegado
                else -> MiPlanUiState.Error(e.mensaje.ifBlank { "Error al cargar el plan" })
            }
        } catch (e: Exception) {
            // Any other failure also leaves a visible plan untouched.
            if (_uiState.value !is MiPlanUiState.Success) {
                _uiState.value = MiPlanUiState.Error(e.message ?: "Error al cargar el plan")
            }
        }
    }
}
