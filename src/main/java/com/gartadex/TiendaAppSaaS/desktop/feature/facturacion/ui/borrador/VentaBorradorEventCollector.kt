/*
 * Routes draft-sale events from a flow: an already-processed sale calls the close callback, a
 * confirmation start passes its sale id to the confirm callback, and a successful save turns edit
 * mode off.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

class VentaBorradorEventCollector(
    private val cerrarState: State<() -> Unit>,
    private val confirmarState: State<(Long) -> Unit>,
    private val modoEdicionState: MutableState<Boolean>
) : FlowCollector<VentaBorradorEvent> {
    override suspend fun emit(event: VentaBorradorEvent) {
        // Callbacks are read from State on each event, so the latest ones run.
        if (event is VentaBorradorEvent.VentaYaProcesada) {
            cerrarState.value.invoke()
        } else if (event is VentaBorradorEvent.IniciarConfirmacion) {
            confirmarState.value.invoke(event.ventaId)
        } else if (event == VentaBorradorEvent.GuardadoExitoso) {
            modoEdicionState.value = false
        } else {
            throw NoWhenBranchMatchedException()
        }
    }

}
