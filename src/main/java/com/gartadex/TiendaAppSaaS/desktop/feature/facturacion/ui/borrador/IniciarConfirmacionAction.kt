package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import kotlinx.coroutines.flow.update

import java.util.concurrent.CancellationException

// Operación de iniciarConfirmacion: guarda cambios pendientes y abre la confirmación.
internal class IniciarConfirmacionAction(
    private val st: VentaBorradorUiState,
    private val viewModel: VentaBorradorViewModel
) {
    suspend operator fun invoke() {
        // Envía la actualización pendiente de la venta antes de abrir la confirmación.
        // Si la actualización falla, la confirmación se abre igualmente.
        if (st.hayCambiosSinGuardar) {
            try {
                // The request is built from the snapshot st, not the current state.
                viewModel.ventaRepository.actualizarVenta(st.ventaId, viewModel.toActualizarVentaRequest(st))
            } catch (ce: CancellationException) {
                // Cancellation propagates without emitting the confirmation event.
                throw ce
            } catch (e: Exception) {
                // After a failed save the method returns here, so hayCambiosSinGuardar stays true.
                viewModel._events.emit(
                    VentaBorradorEvent.IniciarConfirmacion(ventaId = st.ventaId)
                )
                return
            }
            // Actualización exitosa: limpia la bandera de cambios sin guardar.
            try {
                viewModel._uiState.update { it.copy(hayCambiosSinGuardar = false) }
            } catch (ce: CancellationException) {
                throw ce
            } catch (_: Exception) { }
        }
        viewModel._events.emit(
            VentaBorradorEvent.IniciarConfirmacion(ventaId = st.ventaId)
        )
    }
}
