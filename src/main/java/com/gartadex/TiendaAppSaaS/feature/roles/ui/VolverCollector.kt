package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Recolecta el evento de salida e invoca el callback `volver` actual con `true`.
 */
private class VolverCollector(private val volverDelegate: State<(Boolean) -> Unit>) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Reads the State on each event, so the newest volver callback runs.
        volverDelegate.value(true)
    }
}
