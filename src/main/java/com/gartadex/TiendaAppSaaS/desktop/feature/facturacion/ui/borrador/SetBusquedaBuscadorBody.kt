/*
 * Runs the product search for the sale draft's search box and stores up to 60 matches in the UI
 * state. Blank text searches at once, with no wait.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun VentaBorradorViewModel.setBusquedaBuscadorBody(
    texto: String,
    repo: ProductoSyncRepositoryImpl,
) {
    // Espera 300 ms antes de buscar cuando hay texto.
    if (texto.isNotBlank()) {
        delay(300L)
    }
    // Any failure other than cancellation becomes an empty list, and cancellation is rethrown, so
    // a cancelled search never writes results.
    val resultados = runCatching {
        repo.buscarParaVenta(
            busqueda = texto,
            categoriaId = null,
            limit = 60,
            offset = 0,
        )
    }.getOrElse { if (it is CancellationException) throw it else emptyList() }
    // The loading flag is cleared even when the search failed.
    _uiState.update { it.copy(resultadosBuscador = resultados, cargandoBuscador = false) }
}
