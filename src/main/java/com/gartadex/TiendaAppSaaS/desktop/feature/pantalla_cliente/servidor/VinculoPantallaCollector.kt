package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.VinculoPantalla
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Guarda el vínculo recibido en el estado del servidor y vuelve a evaluar la pantalla.
 */
internal class VinculoPantallaCollector(private val servidor: PantallaClienteServidor) : FlowCollector<VinculoPantalla> {
    /**
     * The state is written before the launch, so the re-evaluation queued on serie already sees
     * this link. emit does not wait for it.
     */
    override suspend fun emit(value: VinculoPantalla) {
        servidor._estado.update { it.copy(vinculo = value) }
        servidor.scope.launch(servidor.serie) { servidor.reevaluar() }
    }
}
