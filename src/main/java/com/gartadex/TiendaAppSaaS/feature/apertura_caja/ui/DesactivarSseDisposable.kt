/*
 * A Compose disposable effect result that calls desactivarSse on the view model when the effect is
 * disposed.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.runtime.DisposableEffectResult

private class DesactivarSseDisposable(
    private val viewModel: AperturaCajaViewModel,
) : DisposableEffectResult {
    override fun dispose(): Unit = viewModel.desactivarSse()
}
