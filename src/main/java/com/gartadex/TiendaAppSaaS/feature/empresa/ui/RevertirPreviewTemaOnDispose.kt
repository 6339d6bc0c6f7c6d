package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Al salir de la pantalla revierte la previsualizacion del tema, para no dejar la
 * app cambiada de color.
 */
private class RevertirPreviewTemaOnDispose(private val viewModel: EmpresaViewModel) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        viewModel.revertirPreviewTema()
    }
}
