package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.runtime.State

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

// Guarda cada archivo exportado y avisa el resultado al ViewModel; un error se
// informa con su mensaje y una cancelación limpia el estado y se propaga.
internal class GuardarArchivoCollector(
    private val viewModel: CotizacionesViewModel,
    private val guardar: State<suspend (ArchivoCotizaciones) -> Boolean>
) : FlowCollector<ArchivoCotizaciones> {
    override suspend fun emit(archivo: ArchivoCotizaciones) {
        try {
            // Reads the current save lambda at each emission, not the one present at construction.
            val ok = guardar.value(archivo)
            viewModel.archivoGuardado(if (ok) archivo.nombre else null)
        } catch (ce: CancellationException) {
            viewModel.archivoGuardado(null)
            throw ce
        } catch (e: Exception) {
            viewModel.archivoGuardado(null, "Error al exportar: ${e.message ?: "No se pudo guardar el archivo"}")
        }
    }
}
