package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector de la exportación de proveedores.
 *
 * Guarda cada archivo emitido con la función actual de [guardarDelegate] y
 * notifica el resultado al ViewModel.
 */
internal class ArchivoProveedoresCollector(
    private val viewModel: ProveedorViewModel,
    private val guardarDelegate: State<suspend (ArchivoProveedores) -> Boolean>
) : FlowCollector<ArchivoProveedores> {
    override suspend fun emit(archivo: ArchivoProveedores) {
        try {
            // The delegate is read on every emit, so a replaced save function applies from the
            // next file.
            val guardar = guardarDelegate.value
            val guardado = guardar.invoke(archivo)
            // A false result reports a null name with no message.
            viewModel.archivoGuardado(archivo.nombre.takeIf { guardado })
        } catch (cancelada: CancellationException) {
            // Cancellation still reports no saved file, then is rethrown so the collecting
            // coroutine stops.
            viewModel.archivoGuardado(nombre = null)
            throw cancelada
        } catch (e: Exception) {
            val detalle = e.message ?: "No se pudo guardar el archivo"
            viewModel.archivoGuardado(nombre = null, error = "Error al exportar: $detalle")
        }
    }
}
