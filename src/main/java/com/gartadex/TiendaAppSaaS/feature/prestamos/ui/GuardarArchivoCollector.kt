/*
 * Saves each emitted ArchivoPrestamos through whatever function guardarDelegate currently holds,
 * then reports to archivoGuardado the file name when it returns true and null otherwise.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

private class GuardarArchivoCollector(
    private val viewModel: PrestamosViewModel,
    private val guardarDelegate: State<suspend (ArchivoPrestamos) -> Boolean>,
) : FlowCollector<ArchivoPrestamos> {
    override suspend fun emit(archivo: ArchivoPrestamos) {
        try {
            val ok = guardarDelegate.value(archivo)
            viewModel.archivoGuardado(if (ok) archivo.nombre else null)
        } catch (ce: CancellationException) {
            // Cancellation still clears the pending save before it is rethrown, so the coroutine
            // stops as expected.
            viewModel.archivoGuardado(null)
            throw ce
        } catch (e: Exception) {
            viewModel.archivoGuardado(
                null,
                "Error al exportar: ${e.message ?: "No se pudo guardar el archivo"}",
            )
        }
    }
}
