/*
 * Waits the given delay, then reconnects SSE only if the view model still marks it active.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import kotlinx.coroutines.delay

internal class CajaResumenViewModelReintentarSse(private val espera: Long, private val viewModel: CajaResumenViewModel) {
    suspend operator fun invoke() {
        delay(espera)
        if (viewModel.sseActivo) viewModel.conectarSse()
    }
}
