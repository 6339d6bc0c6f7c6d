/*
 * Takes each emitted PDF, runs the current save function on it and reports the outcome to the view
 * model. Success or failure is passed on as a flag; ordinary exceptions also pass an error
 * message.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Recibe el PDF generado y lo guarda antes de notificar el resultado al ViewModel.
 */
private class PdfCollector(
    private val viewModel: PanelAnaliticoViewModel,
    private val saveState: State<suspend (PdfFinanciero) -> Boolean>,
) : FlowCollector<PdfFinanciero> {
    override suspend fun emit(value: PdfFinanciero) {
        try {
            // saveState.value is read on every emission, so the latest save function is the one
            // used.
            val saved = saveState.value(value)
            viewModel.pdfGuardado(saved)
        } catch (ce: CancellationException) {
            viewModel.pdfGuardado(false)
            // Failure is reported first, then the exception is rethrown so cancellation still
            // reaches the collecting coroutine.
            throw ce
        } catch (e: Exception) {
            // If the exception has no message, the fixed Spanish fallback text is sent instead.
            viewModel.pdfGuardado(
                guardado = false,
                error = e.message ?: "No se pudo generar el estado de resultados.",
            )
        }
    }
}
