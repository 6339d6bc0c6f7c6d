/*
 * Collects each emitted ArchivoInventario, runs the save function held in the State, and reports
 * the outcome to the view model: the file name on success, null on failure.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

private class GuardarArchivoCollector(
    private val viewModel: InventarioViewModel,
    private val guardarDelegate: State<suspend (ArchivoInventario) -> Boolean>,
) : FlowCollector<ArchivoInventario> {
    override suspend fun emit(archivo: ArchivoInventario) {
        try {
            // The delegate is read on each emit, so a replaced save function applies to later
            // files.
            val guardado = guardarDelegate.value(archivo)
            viewModel.archivoGuardado(if (guardado) archivo.nombre else null)
        } catch (e: CancellationException) {
            // Reports no file, then rethrows so the coroutine still cancels; this catch must
            // precede the general one.
            viewModel.archivoGuardado(null)
            throw e
        } catch (e: Exception) {
            viewModel.archivoGuardado(null, "Error al exportar: " + (e.message ?: "No se pudo guardar el archivo"))
        }
    }
}
