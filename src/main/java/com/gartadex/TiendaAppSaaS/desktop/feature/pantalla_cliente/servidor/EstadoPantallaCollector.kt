package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import kotlinx.coroutines.flow.FlowCollector

/** Señala que hay un estado de pantalla nuevo para enviar. */
internal class EstadoPantallaCollector(private val servidor: PantallaClienteServidor) : FlowCollector<EstadoPantalla> {
    override suspend fun emit(value: EstadoPantalla) {
        // trySend never suspends. If the signal cannot be buffered it is dropped, and the value
        // itself is never passed.
        servidor.senalEnvio.trySend(Unit)
    }
}
