package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.runtime.State

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Guarda cada archivo emitido y notifica el resultado al ViewModel.
 * Los fallos distintos a la cancelacion se reflejan en la UI.
 */
internal class GuardarArchivoCollector(
    private val viewModel: FuentesViewModel,
    private val guardarDelegate: State<suspend (ArchivoEstadoCuenta) -> Boolean>
) : FlowCollector<ArchivoEstadoCuenta> {
    override suspend fun emit(value: ArchivoEstadoCuenta) {
        try {
            // Reads the delegate on every emission, so the current lambda is always used.
            val guardado = guardarDelegate.value(value)
            viewModel.archivoGuardado(if (guardado) value.nombre else null)
        } catch (e: CancellationException) {
            // Reports no file before rethrowing, so cancellation still notifies the ViewModel but
            // without an error message.
            viewModel.archivoGuardado(null)
            throw e // la cancelacion se propaga
        } catch (e: Exception) {
            viewModel.archivoGuardado(null, "Error al exportar: ${e.message ?: "No se pudo guardar el archivo"}")
        }
    }
}
