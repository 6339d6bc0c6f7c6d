package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import kotlinx.coroutines.delay

internal suspend fun aplicarTagsPendientesSse(viewModel: CajaResumenViewModel) {
    // Agrupa los eventos que llegan en ráfaga antes de aplicarlos
    delay(400)
    // A set applies repeated tags once before the queue is emptied.
    val tags = viewModel.tagsPendientes.toSet()
    viewModel.tagsPendientes.clear()
    if (viewModel.sseActivo) tags.forEach { viewModel.aplicarEvento(it) }
}
