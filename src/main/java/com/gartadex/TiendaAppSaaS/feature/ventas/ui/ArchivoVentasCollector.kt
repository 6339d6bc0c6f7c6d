/*
 * Saves each emitted sales file with whatever save function the State holds at that moment, then
 * reports the outcome to the view model: the file name on success, or null otherwise.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

private class ArchivoVentasCollector(
    private val viewModel: VentasViewModel,
    private val guardarDelegate: State<suspend (ArchivoVentas) -> Boolean>
) : FlowCollector<ArchivoVentas> {
    override suspend fun emit(value: ArchivoVentas) {
        try {
            val guardado = guardarDelegate.value(value)
            viewModel.archivoGuardado(value.nombre.takeIf { guardado })
        } catch (e: CancellationException) {
            // Cancellation clears the result but is rethrown, so the collecting coroutine still
            // stops instead of being reported as an export error.
            viewModel.archivoGuardado(null)
            throw e
        } catch (e: Exception) {
            viewModel.archivoGuardado(null, "Error al exportar: ${e.message ?: "No se pudo guardar el archivo"}")
        }
    }
}
