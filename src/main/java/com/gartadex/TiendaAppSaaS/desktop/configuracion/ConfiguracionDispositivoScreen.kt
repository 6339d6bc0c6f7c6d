/*
 * Connects the device settings view model to the shared settings content. The screen collects the
 * view model's state and recomposes on each new value. It passes a set of callbacks that send user
 * actions back to the view model.
 */
package com.gartadex.TiendaAppSaaS.desktop.configuracion

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo.ConfiguracionDispositivoActions
import com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo.ConfiguracionDispositivoContent

@Composable
internal fun ConfiguracionDispositivoScreen(
    viewModel: ConfiguracionDispositivoViewModel
) {
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on viewModel, so the callback set is created once per view model and not again on each
    // recomposition.
    val actions = remember(viewModel) {
        ConfiguracionDispositivoActions(
            onDraft = viewModel::onDraft,
            onVolumen = viewModel::onVolumen,
            onGuardar = viewModel::guardar,
            onReintentarEmpresa = viewModel::cargarEmpresa,
            onModoTema = viewModel::onModoTema
        )
    }

    ConfiguracionDispositivoContent(uiState, actions)
}
