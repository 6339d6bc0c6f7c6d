package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Colector del flow de exportación. Guarda el archivo con [guardarDelegate] e informa al
 * view model del nombre del archivo si se guardó, o del error si falló.
 */
internal class GuardarArchivoCollector(
    private val viewModel: CompraViewModel,
    private val guardarDelegate: State<suspend (ArchivoCompras) -> Boolean>,
) : FlowCollector<ArchivoCompras> {

    override suspend fun emit(archivo: ArchivoCompras) {
        try {
            // Read the delegate on each emit so the latest saver is used; false means nothing was
            // saved.
            val abierto = guardarDelegate.value.invoke(archivo)
            viewModel.archivoGuardado(if (abierto) archivo.nombre else null)
        } catch (e: CancellationException) {
            // Se limpia el estado antes de propagar la cancelación.
            viewModel.archivoGuardado(null)
            // Rethrow so the collecting coroutine still ends; this catch must stay before the
            // generic one.
            throw e
        } catch (e: Exception) {
            viewModel.archivoGuardado(
                null,
                "Error al exportar: ${e.message ?: "No se pudo guardar el archivo"}",
            )
        }
    }
}
