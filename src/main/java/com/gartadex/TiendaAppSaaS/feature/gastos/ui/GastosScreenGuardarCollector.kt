/*
 * Collects expense files from a flow, saves each one through a function held in Compose State, and
 * reports the outcome to the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.runtime.State

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

private class GastosScreenGuardarCollector<T>(
    private val viewModel: GastosViewModel,
    private val guardarDelegate: State<suspend (ArchivoGastos) -> Boolean>,
) : FlowCollector<ArchivoGastos> {
    // Saves each emitted file and reports the exported name or an error to the view model
    override suspend fun emit(archivo: ArchivoGastos) {
        try {
            // The State is read on every emit, so the current save function is used; a false
            // result reports a null name.
            val ok = guardarDelegate.value(archivo)
            viewModel.archivoGuardado(if (ok) archivo.nombre else null)
        } catch (e: CancellationException) {
            // Reports null before rethrowing, so a cancelled save still reaches the view model and
            // the collection stops.
            viewModel.archivoGuardado(null)
            throw e
        } catch (e: Exception) {
            // Other failures are not rethrown, so collection continues; a null exception message
            // falls back to the fixed text.
            viewModel.archivoGuardado(
                null,
                "Error al exportar: ${e.message ?: "No se pudo guardar el archivo"}",
            )
        }
    }
}
