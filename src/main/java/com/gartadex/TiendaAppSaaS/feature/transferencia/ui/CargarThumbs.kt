/*
 * Fetches thumbnail URLs for the given product ids and merges any non-empty result into the view
 * model's thumbs map; a failed request returns early and leaves state untouched.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update

/** Carga best-effort de las URLs de thumbs; cualquier falla se ignora. */
internal class CargarThumbs(
    private val sync: ProductoSyncRepository,
    private val faltan: List<Long>,
    private val viewModel: TransferenciasViewModel,
) {
    suspend fun load() {
        val nuevos = try {
            sync.obtenerUrlsThumb(faltan)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the surrounding coroutine can still be cancelled.
            throw e
        } catch (e: Exception) {
            return
        }
        if (nuevos.isNotEmpty()) viewModel._uiState.update { it.copy(thumbs = it.thumbs + nuevos) }
    }
}
