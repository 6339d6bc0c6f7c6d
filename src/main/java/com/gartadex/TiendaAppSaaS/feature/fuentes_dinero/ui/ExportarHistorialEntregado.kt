package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref

// Si el archivo no llegó a entregarse, apaga el indicador de exportación del historial.
internal class ExportarHistorialEntregado(private val entregado: Ref.BooleanRef, private val viewModel: FuentesViewModel) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // After a delivery, exportando is left as it is here; only an undelivered export clears
        // it.
        if (!entregado.element) viewModel._uiState.update { it.copy(historial = it.historial.copy(exportando = false)) } ; Unit
    }
}
