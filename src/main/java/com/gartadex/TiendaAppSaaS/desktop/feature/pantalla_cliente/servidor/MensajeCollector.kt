package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Ante cada mensaje recibido, vuelve a anunciar el servidor si el motor está en marcha. */
internal class MensajeCollector(private val servidor: PantallaClienteServidor) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // The message text is unused. motor is read when the launched block runs, not when the
        // message arrives.
        servidor.scope.launch(servidor.serie) { servidor.motor?.let { servidor.anunciar() } }
    }
}
