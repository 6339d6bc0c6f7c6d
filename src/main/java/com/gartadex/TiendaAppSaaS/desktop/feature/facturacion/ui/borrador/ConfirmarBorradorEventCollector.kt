package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * Al recibir cada evento lee el lambda confirmado más reciente desde el [State].
 */
class ConfirmarBorradorEventCollector<T> internal constructor(
    private val confirmadoDelegate: State<() -> Unit>,
) : FlowCollector<ConfirmarBorradorEvent> {

    /**
     * Reading the State on each emit uses the newest callback without restarting the collection.
     */
    override suspend fun emit(it: ConfirmarBorradorEvent) {
        when (it) {
            is ConfirmarBorradorEvent.VentaYaProcesada -> confirmadoDelegate.value()
        }
    }
}
