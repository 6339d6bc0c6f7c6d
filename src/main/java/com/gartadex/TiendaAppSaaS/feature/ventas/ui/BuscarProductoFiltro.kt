/*
 * Fetches up to eight product suggestions for the filter selector after a 200 ms wait. Each result
 * is mapped to its id, name and internal code, and the list is published in the UI state. A failed
 * lookup publishes an empty list.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/** Parte de [VentasViewModel.buscarProductoFiltro]. */
internal suspend fun buscarProductoFiltro(sync: ProductoSyncRepository, query: String, viewModel: VentasViewModel) {
                // If the coroutine is cancelled during this 200 ms wait, no query runs and the
                // state stays unchanged.
                delay(200)
                val opciones: List<ProductoFiltroOpcion> = try {
                    sync.buscarParaSelector(query, limite = 8).map { sp ->
                        ProductoFiltroOpcion(
                            id = sp.producto.id,
                            nombre = sp.producto.nombre,
                            codigoInterno = sp.producto.codigoInterno
                        )
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown before the general catch, so a cancelled search
                    // stops instead of publishing an empty list.
                    throw e
                } catch (e: Exception) {
                    // Any other failure clears the suggestions rather than leaving stale ones
                    // shown.
                    emptyList()
                }
                viewModel._uiState.update { it.copy(productoFiltroSugerencias = opciones) }
            
}
