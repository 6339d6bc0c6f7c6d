package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.runtime.DisposableEffectResult

// Desactiva el SSE de cotizaciones al salir de la pantalla.
class DesactivarSseOnDispose(private val viewModel: CotizacionesViewModel) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        viewModel.desactivarSse()
    }
}
