/*
 * The save function is read from a Compose State on each emission, so the latest lambda runs, and
 * every outcome reaches pdfGuardado.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Recoge cada PdfFiscal emitido, lo guarda y notifica el resultado
 * al ViewModel.
 */
internal class PdfFiscalCollector(
    private val viewModel: ReporteFiscalViewModel,
    private val guardarState: State<suspend (PdfFiscal) -> Boolean>,
) : FlowCollector<PdfFiscal> {
    override suspend fun emit(value: PdfFiscal) {
        try {
            val guardado = guardarState.value(value)
            // A false result reports null instead of the file name.
            viewModel.pdfGuardado(if (guardado) value.nombre else null)
        } catch (e: CancellationException) {
            // Reports the failure before rethrowing so cancellation still propagates.
            viewModel.pdfGuardado(null)
            throw e
        } catch (e: Exception) {
            // Other errors are reported with a fallback message, not rethrown.
            viewModel.pdfGuardado(null, e.message ?: "No se pudo generar el resumen fiscal.")
        }
    }
}
