package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

// Operación remota de eliminarCombo: elimina cada línea del combo.
internal class EliminarComboAction(
    private val st: VentaBorradorUiState,
    private val ids: List<Long>,
    private val viewModel: VentaBorradorViewModel
) {
    suspend operator fun invoke() {
        // Lines are deleted one at a time; a failure stops the loop and leaves the remaining
        // lines.
        for (lineaId in ids) {
            viewModel.ventaRepository.eliminarLinea(st.ventaId, lineaId)
        }
    }
}
