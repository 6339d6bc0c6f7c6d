/*
 * Turns live register events into view-model updates. A connect resets the retry count, and a
 * change can warn about the open sale and queues its tag for a delayed batch apply. A close
 * triggers a retry, and so does an error unless it is a permission error. It writes the view
 * model's state, its pending tag set and its refresh job directly.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.feature.pos.domain.EventoCaja
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class CajaResumenSseCollector(private val viewModel: CajaResumenViewModel) : FlowCollector<EventoCaja> {
    override suspend fun emit(evento: EventoCaja) {
        when (evento) {
            is EventoCaja.Conectado -> {
                viewModel.sseIntentos = 0
                // Only a reconnection, not the first connect, reloads the whole summary.
                if (viewModel.cajaConectadaAntes) viewModel.refresh()
                viewModel.cajaConectadaAntes = true
            }

            is EventoCaja.Cambio -> {
                // Null unless the detail panel shows a sale, so the warning only fires for the
                // sale that is open; this runs before the register filter.
                val ventaAbierta = (viewModel._uiState.value.detalle as? DetalleResumen.Venta)?.id
                if (ventaAbierta != null && evento.referenciaId == ventaAbierta) {
                    when (evento.tag) {
                        "VENTA_COMPLETADA" -> viewModel._uiState.update {
                            it.copy(avisoVentaProcesada = "Esta venta ya fue registrada por otro cajero")
                        }

                        "VENTA_ANULADA" -> viewModel._uiState.update {
                            it.copy(avisoVentaProcesada = "Esta venta fue anulada por otro cajero")
                        }
                    }
                }
                val cajaSeleccionada = viewModel._uiState.value.cajaId
                // Drops events for another register; if either id is null the event passes, e.g. 3
                // vs 5 returns, but null vs 5 continues.
                if (evento.cajaId != null && cajaSeleccionada != null && evento.cajaId != cajaSeleccionada) return
                viewModel.tagsPendientes.add(evento.tag)
                // Cancelling the previous job restarts the wait, so a burst of tags is applied
                // once, after the last one arrives.
                viewModel.refrescoSseJob?.cancel()
                viewModel.refrescoSseJob = viewModel.viewModelScope.launch { aplicarTagsPendientesSse(viewModel) }
            }

            is EventoCaja.Cerrado -> {
                viewModel.reintentarSse()
            }

            is EventoCaja.Error ->
                if (!evento.sinPermiso) viewModel.reintentarSse()
        }
    }
}
