package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.State

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Recolector de los archivos a guardar. Envuelve el guardado en try/catch:
 * un fallo debe limpiar el estado del ViewModel vía
 * [ProductoViewModel.archivoGuardado] en lugar de escapar. Relanzamos la
 * cancelación para respetar structured concurrency.
 */
private class GuardarArchivoCollector(
    private val viewModel: ProductoViewModel,
    private val guardarDelegate: State<suspend (ArchivoProductos) -> Boolean>,
) : FlowCollector<ArchivoProductos> {

    override suspend fun emit(value: ArchivoProductos) {
        try {
            // The delegate is read on each emit, so a replaced save function applies to the next
            // file.
            val ok = guardarDelegate.value(value)
            // A false result reports null, so the name is reported only on success.
            viewModel.archivoGuardado(if (ok) value.nombre else null)
        } catch (e: CancellationException) {
            // Limpia el estado del ViewModel antes de relanzar la cancelación.
            viewModel.archivoGuardado(null)
            throw e
        } catch (e: Exception) {
            // Also clears the state, adding a message, with a fixed fallback when the exception
            // has none.
            viewModel.archivoGuardado(
                null,
                "Error al exportar: ${e.message ?: "No se pudo guardar el archivo"}",
            )
        }
    }
}
