package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.pos.domain.EventoCaja
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles live register events. A connection resets the retry counter. A close or an error
 * retries. An error flagged as missing permission is not retried. Only sale tags trigger a
 * refresh.
 */
internal class VentasViewModelCajaCollector(
    private val viewModel: VentasViewModel,
) : FlowCollector<EventoCaja> {
    override suspend fun emit(evento: EventoCaja) {
        when (evento) {
            EventoCaja.Conectado -> {
                viewModel.sseIntentos = 0   // conexión sana: reiniciar backoff
            }
            is EventoCaja.Cambio -> {
                // A este módulo le interesan solo los cambios de ventas.
                if (evento.tag in TAGS_VENTA) viewModel.programarRefrescoSse()
            }
            // El flujo terminó: reintentar.
            EventoCaja.Cerrado -> viewModel.reintentarSse()
            is EventoCaja.Error -> if (!evento.sinPermiso) {
                // Sin falta de permiso: se reintenta.
                viewModel.reintentarSse()
            }
        }
    }
}
