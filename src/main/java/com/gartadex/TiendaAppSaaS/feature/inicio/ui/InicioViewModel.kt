/*
 * Holds the home screen state, filled once from the session's user name, permissions and time
 * zone, and exposes it read-only.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class InicioViewModel(
    sessionManager: SessionManager,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(InicioUiState())
    val uiState: StateFlow<InicioUiState> = _uiState.asStateFlow()

    init {
        // Reads the current session values once, so later session changes do not reach this state.
        val sesion = sessionManager.userInfo.value
        _uiState.update {
            it.copy(
                nombre = sesion?.userName.orEmpty(),
                permisos = sessionManager.permisos.value,
                zonaHoraria = sesion?.empresa_zona_horaria ?: "America/Guatemala",
            )
        }
    }

    fun refrescar() {
        // Each call adds one to refreshTick, for example 0 to 1, so observers see a new state.
        _uiState.update { it.copy(refreshTick = it.refreshTick + 1) }
    }
}
