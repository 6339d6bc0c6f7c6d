/*
 * Collects import events from a flow. For each Simulada event it builds text with textoSimulada
 * and passes it to whatever callback simulada holds when the event arrives, so a newer callback
 * replaces an older one without restarting collection.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

private class EventoImportacionColector(
    private val simulada: State<(String) -> Unit>
) : FlowCollector<ImportacionEvento> {
    override suspend fun emit(value: ImportacionEvento) {
        when (value) {
            is ImportacionEvento.Simulada -> simulada.value(textoSimulada(value))
        }
    }
}
