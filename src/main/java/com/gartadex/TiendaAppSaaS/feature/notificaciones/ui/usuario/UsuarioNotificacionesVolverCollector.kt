package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario

import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

// Calls the current back callback on every emitted event.
private class UsuarioNotificacionesVolverCollector(
    private val volverDelegate: State<() -> Unit>
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Read at emit time, so a callback replaced after collection started is still the one
        // invoked.
        volverDelegate.value()
    }
}
