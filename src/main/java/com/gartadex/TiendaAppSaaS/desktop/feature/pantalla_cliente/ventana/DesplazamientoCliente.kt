/*
 * Relays indices passed to desplazarA to every current collector of indice through a shared flow
 * that replays nothing to later subscribers.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class DesplazamientoCliente {
    /**
     * One extra slot with DROP_OLDEST lets tryEmit always succeed; a slow collector sees only the
     * newest pending index.
     */
    private val _indice = MutableSharedFlow<Int>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    internal val indice: SharedFlow<Int> = _indice.asSharedFlow()
    internal fun desplazarA(indice: Int) { _indice.tryEmit(indice) }
}
