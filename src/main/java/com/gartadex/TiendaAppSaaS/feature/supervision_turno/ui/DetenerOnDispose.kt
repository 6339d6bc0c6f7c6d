package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.runtime.DisposableEffectResult

// Al salir de la composición detiene el ViewModel.
internal class DetenerOnDispose(
    private val viewModel: SupervisionTurnoViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // Runs when the effect leaves composition or its keys change.
        viewModel.detener()
    }
}
