/*
 * Exposes one state flow for the about screen, filled by two separate coroutines that both merge
 * into it through update, so neither overwrites the other's fields. One coroutine looks up the
 * device; the other fetches the published config, keeps it only for the expected platform and
 * page, and sets the status.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.perfil

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion.ActualizacionDesktopRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion.esVersionPosterior
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AcercaDeDesktopViewModel(
    private val repository: ActualizacionDesktopRepository,
    private val deviceInfoProvider: DeviceInfoProvider,
) : ViewModel() {
    private val state = MutableStateFlow(AcercaDeDesktopUiState())
    val uiState: StateFlow<AcercaDeDesktopUiState> = state.asStateFlow()

    init {
        viewModelScope.launch {
            // If the lookup throws, equipo stays null and the version check is unaffected.
            state.update { it.copy(equipo = runCatching { deviceInfoProvider.getDeviceInfo() }.getOrNull()) }
        }
        buscarActualizacion()
    }

    fun buscarActualizacion() {
        // The first check always proceeds, because publicada starts as null.
        if (state.value.estado == EstadoVersionApp.VERIFICANDO && state.value.publicada != null) return
        state.update { it.copy(estado = EstadoVersionApp.VERIFICANDO) }
        viewModelScope.launch {
            try {
                val config = repository.obtener()
                // Solo se acepta la configuración publicada para Windows con la página de descarga esperada
                val urlConfiable = config.plataforma == "windows" &&
                    config.paginaDescarga == "https://www.tiendaweb.example/#descargar"
                // For example, a config with habilitado false gives AL_DIA even when its URL is
                // accepted.
                val hayNueva = urlConfiable &&
                    config.habilitado &&
                    esVersionPosterior(config.version, state.value.versionInstalada)
                state.update {
                    it.copy(
                        estado = if (hayNueva) EstadoVersionApp.HAY_NUEVA else EstadoVersionApp.AL_DIA,
                        publicada = config.takeIf { urlConfiable },
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope is not recorded as SIN_VERIFICAR.
                throw e
            } catch (e: Exception) {
                state.update { it.copy(estado = EstadoVersionApp.SIN_VERIFICAR) }
            }
        }
    }

    fun resultadoApertura(correcto: Boolean) {
        // A later successful opening clears the error flag.
        state.update { it.copy(errorApertura = !correcto) }
    }
}
