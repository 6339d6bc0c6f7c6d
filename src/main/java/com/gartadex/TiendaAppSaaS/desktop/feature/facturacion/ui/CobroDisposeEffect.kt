/*
 * When the disposable effect is disposed, this sets the charging flag to false and then calls
 * ocultarEnPantallaCliente.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.DisposableEffectResult

private class CobroDisposeEffect(private val viewModel: FacturacionViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.marcarCobrando(false)
        viewModel.ocultarEnPantallaCliente()
    }
}
