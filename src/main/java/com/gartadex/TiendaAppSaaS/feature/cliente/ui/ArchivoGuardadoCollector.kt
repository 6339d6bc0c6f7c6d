/*
 * Collects exported client files and runs the latest save function on each one; it then reports
 * the saved name to the view model, or null plus an error message when saving fails.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

private class ArchivoGuardadoCollector(
    private val viewModel: ClienteViewModel,
    private val guardar: State<suspend (ArchivoClientes) -> Boolean>
) : FlowCollector<ArchivoClientes> {
    override suspend fun emit(archivo: ArchivoClientes) {
        try {
            val guardado = guardar.value(archivo)
            viewModel.archivoGuardado(nombre = if (guardado) archivo.nombre else null)
        } catch (c: CancellationException) {
            // Cancellation is caught before Exception so that it clears the saved name and still
            // propagates when rethrown.
            viewModel.archivoGuardado(nombre = null)
            throw c
        } catch (e: Exception) {
            val mensaje = e.message ?: "No se pudo guardar el archivo"
            viewModel.archivoGuardado(nombre = null, error = "Error al exportar: $mensaje")
        }
    }
}
