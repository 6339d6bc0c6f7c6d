/*
 * Saves each collected PDF with the save function currently in a Compose State and reports
 * success, failure or error to the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.runtime.State

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

// Guarda cada PDF emitido y avisa al ViewModel del resultado.
internal class PdfGuardadoCollector(
    private val viewModel: ConsolidadoDiaViewModel,
    private val guardar: State<suspend (PdfConsolidado) -> Boolean>
) : FlowCollector<PdfConsolidado> {
    override suspend fun emit(value: PdfConsolidado) {
        try {
            val guardado = guardar.value(value)
            viewModel.pdfGuardado(if (guardado) value.nombre else null)
        } catch (error: CancellationException) {
            viewModel.pdfGuardado(null)
            // Rethrown after reporting so cancellation still stops the collecting coroutine.
            throw error
        } catch (error: Exception) {
            // A null exception message falls back to a fixed text.
            viewModel.pdfGuardado(null, error.message ?: "No se pudo generar el reporte")
        }
    }
}
