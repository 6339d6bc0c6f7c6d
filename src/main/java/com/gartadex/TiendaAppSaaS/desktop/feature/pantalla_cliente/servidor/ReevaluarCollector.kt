package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Vuelve a evaluar la pantalla cada vez que cambia el conjunto recibido. */
internal class ReevaluarCollector(private val servidor: PantallaClienteServidor) : FlowCollector<Set<String>> {
    /**
     * The set's contents are ignored. Each emission only queues a re-evaluation on serie, without
     * waiting.
     */
    override suspend fun emit(value: Set<String>) {
        servidor.scope.launch(servidor.serie) { servidor.reevaluar() }
    }
}
