/*
 * Saves each emitted ArchivoAperturas through the delegate held in a Compose State, then reports
 * the outcome to the view model. Success reports the file's nombre; failure, cancellation or an
 * exception reports null, and an exception also adds an error text.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

/** Consume un [ArchivoAperturas] y actualiza la UI con exito o error. */
internal class GuardarArchivoCollector(
    private val viewModel: CajasFisicasViewModel,
    private val guardarDelegate: androidx.compose.runtime.State<suspend (ArchivoAperturas) -> Boolean>
) : kotlinx.coroutines.flow.FlowCollector<ArchivoAperturas> {
    override suspend fun emit(value: ArchivoAperturas) {
        try {
            // The delegate is read through .value on each emit, so a delegate replaced after
            // collection started is the one that runs.
            val guardado = guardarDelegate.value(value)
            viewModel.archivoGuardado(if (guardado) value.nombre else null)
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Clears the pending state before rethrowing, so cancellation still reaches the
            // collecting coroutine.
            viewModel.archivoGuardado(null)
            throw e
        } catch (e: Exception) {
            viewModel.archivoGuardado(null, "Error al exportar: ${e.message ?: "No se pudo guardar el archivo"}")
        }
    }
}
