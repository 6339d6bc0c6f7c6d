package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref

/**
 * Si el PDF no llego a entregarse, marca el dialogo del PDF como ya no generando.
 */
private fun MarcarPdfNoEntregado(
    entregado: Ref.BooleanRef,
    viewModel: ReporteFiscalViewModel,
) {
    // Read at call time, so a delivery flagged after capture still skips the reset.
    if (!entregado.element) {
        viewModel._uiState.update { it.copy(pdfDialog = it.pdfDialog.copy(generando = false)) }
    }
}
