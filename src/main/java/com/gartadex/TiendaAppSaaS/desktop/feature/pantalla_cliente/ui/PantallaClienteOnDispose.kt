package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Resultado de `DisposableEffect` que avisa al viewModel de que la pantalla
 * se abandona.
 */
class PantallaClienteOnDispose(private val viewModel: PantallaClienteViewModel) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        viewModel.alSalir()
    }
}
