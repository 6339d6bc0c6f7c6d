package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

// Picks between the transfer form panel and the transfer detail panel,
// wiring each panel to its view model callbacks.
@Composable
private fun TransferenciasScreenContent(
    viewModel: TransferenciasViewModel,
    stateDelegate: State<TransferenciasUiState>,
    modifier: Modifier,
) {
    // Reading stateDelegate.value during composition subscribes this function to the state, so a
    // change to enFormulario recomposes it and swaps the panel.
    if (stateDelegate.value.enFormulario) {
        // The callbacks are passed by position, not by name, so this list must keep the parameter
        // order of TransferenciaFormCallbacks. Swapping two references of the same function type
        // would still compile but wire the wrong action.
        TransferenciaFormPanel(
            state = stateDelegate.value,
            aritmetica = viewModel.aritmetica,
            callbacks = TransferenciaFormCallbacks(
                viewModel::cancelarFormulario,
                viewModel::actualizarOrigen,
                viewModel::actualizarDestino,
                viewModel::actualizarProducto,
                viewModel::actualizarCantidad,
                viewModel::actualizarUnidad,
                viewModel::confirmarAdvertenciaLote,
                viewModel::generarLote,
                viewModel::limpiarLote,
                viewModel::actualizarLote,
                viewModel::alternarAutoLote,
                viewModel::actualizarUbicacion,
                viewModel::alternarEsRecepcionOrigen,
                viewModel::actualizarProveedorId,
                viewModel::actualizarNumeroDocumento,
                viewModel::guardarTransferencia,
                viewModel::actualizarNotas,
                viewModel::descartarAdvertenciaLote,
            ),
            modifier = modifier,
        )
    } else {
        // These callbacks are also positional and must follow the parameter order of
        // TransferenciaDetalleCallbacks.
        TransferenciaDetalleContent(
            state = stateDelegate.value,
            callbacks = TransferenciaDetalleCallbacks(
                viewModel::registrarNuevaTransferencia,
                viewModel::confirmarRecepcion,
                viewModel::cancelarTransferencia,
                viewModel::recargarTransferencias,
                viewModel::actualizarFiltroEstado,
                viewModel::adjuntarFotoEvidencia,
                viewModel::eliminarFotoEvidencia,
                viewModel::seleccionarTransferencia,
                viewModel::cerrarDetalle,
                viewModel::limpiarFiltros,
            ),
            puedeTransferir = viewModel.puedeTransferir,
            modifier = modifier,
        )
    }
}
