package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo
import kotlinx.coroutines.delay

/**
 * Escucha el stream de cambios de caja (SSE) y procesa cada evento con
 * [VentasViewModelCajaCollector].
 */
internal suspend fun VentasViewModel.escucharCaja(stream: CajaEnVivo) {
    // collect suspends until the stream ends. Events reach the collector one at a time, in order.
    stream.escuchar().collect(VentasViewModelCajaCollector(this))
}

/**
 * Espera [espera] ms y reconecta SOLO si la sesión SSE sigue activa
 * ([sseActivo]).
 */
internal suspend fun VentasViewModel.esperarYReconectarSse(espera: Long) {
    // sseActivo is checked after the delay, so a session stopped while waiting does not reconnect.
    delay(espera)
    if (sseActivo) conectarSse()
}
