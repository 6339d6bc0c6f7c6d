/*
 * Polls the repository for update config. Keeps it only when it targets Windows and the fixed
 * download page and is newer than the installed version. Dismiss and open-result calls just edit
 * the same state.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ActualizacionDesktopViewModel(
    private val repository: ActualizacionDesktopRepository,
    private val versionInstalada: String = "1.4.0"
) : ViewModel() {
    private val state = MutableStateFlow(ActualizacionDesktopState())
    val uiState: StateFlow<ActualizacionDesktopState> = state.asStateFlow()

    init {
        viewModelScope.launch {
            // Checks at once, then every 30 minutes (30 × 60 × 1000 = 1,800,000 ms) until the
            // scope is cancelled.
            while (true) {
                refrescar()
                delay(30 * 60 * 1000L)
            }
        }
    }

    private suspend fun refrescar() {
        try {
            val config = repository.obtener()
            val compatible = config.plataforma == "windows" &&
                config.paginaDescarga == "https://www.tiendaweb.example/#descargar" &&
                esVersionPosterior(config.version, versionInstalada)
            state.update {
                // A rejected or disabled config replaces any earlier one with null, which hides
                // the notice.
                it.copy(config = if (compatible && config.habilitado) config else null)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            state.update { it.copy(config = null) }
        }
    }

    fun descartar() {
        // Stores the shown version so that visible turns false. With no config, descartada becomes
        // null and nothing stays dismissed.
        state.update { it.copy(descartada = it.config?.version, errorApertura = false) }
    }

    fun resultadoApertura(correcto: Boolean) {
        state.update { it.copy(errorApertura = !correcto) }
    }

    fun close() {
        viewModelScope.cancel()
    }
}
