/*
 * Saves each exported file through the latest save callback held in State and reports the result
 * to the view model: the file name when saved, null when not.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException

private class GuardarArchivoCollector(
    private val viewModel: ClienteEstadoCuentaViewModel,
    private val guardarDelegate: State<suspend (ArchivoEstadoCuenta) -> Boolean>,
) : FlowCollector<ArchivoEstadoCuenta> {
    override suspend fun emit(value: ArchivoEstadoCuenta) {
        try {
            val guardado = guardarDelegate.value(value)
            viewModel.archivoGuardado(value.nombre.takeIf { guardado })
        } catch (cancel: CancellationException) {
            viewModel.archivoGuardado(null)
            throw cancel
        } catch (e: Exception) {
            viewModel.archivoGuardado(
                null,
                "Error al exportar: ${e.message ?: "No se pudo guardar el archivo"}",
            )
        }
    }
}
