/*
 * Calls the view model's desactivarSse once the owning DisposableEffect is disposed, such as when
 * it leaves composition.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.runtime.DisposableEffectResult

class DesactivarSseOnDispose(
    private val viewModel: VentasViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.desactivarSse()
    }
}
