package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/** Colector de los PDF del reporte: delega en [guardarDelegate] y registra el resultado en [viewModel]. */
internal class ReporteProductosPdfCollector(
    private val viewModel: ReporteProductosViewModel,
    private val guardarDelegate: State<suspend (PdfReporteProducto) -> Boolean>,
) : FlowCollector<PdfReporteProducto> {
    override suspend fun emit(pdf: PdfReporteProducto) {
        try {
            val ok = guardarDelegate.value(pdf)
            viewModel.pdfGuardado(nombre = if (ok) pdf.nombre else null)
        } catch (e: CancellationException) {
            // Must precede the general Exception branch, which would otherwise swallow
            // cancellation. The ViewModel hears that nothing was saved, then the exception is
            // rethrown so the coroutine still cancels.
            viewModel.pdfGuardado(nombre = null)
            throw e
        } catch (e: Exception) {
            // Error de generación o de guardado: se informa al ViewModel con su mensaje.
            viewModel.pdfGuardado(nombre = null, error = e.message ?: "No se pudo generar el reporte")
        }
    }
}
