package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

/**
 *  Quita el indicador de exportación si el archivo no llegó a entregarse.
 */
internal class ExportarLimpieza(
    private val entregado: Ref.BooleanRef,
    private val viewModel: ProveedorViewModel,
) {

    suspend operator fun invoke() {
        // Once the file has been delivered, this step leaves the exporting flag untouched.
        if (!entregado.element) {
            viewModel._uiState.update { it.copy(isExportando = false) }
        }
    }
}
