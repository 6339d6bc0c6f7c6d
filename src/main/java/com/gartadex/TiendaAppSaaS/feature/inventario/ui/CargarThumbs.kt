/*
 * Fetches thumbnail URLs for the ids in faltan and adds them to the UI state's thumbs. Failures
 * other than cancellation are swallowed, so thumbnails stay best-effort and never surface an
 * error.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

// ─── THUMBS ───────────────────────────────────────────────────────────────

internal class CargarThumbs(
        private val sync: ProductoSyncRepository,
        private val faltan: List<Long>,
        private val viewModel: InventarioViewModel,
) {
        suspend operator fun invoke(scope: CoroutineScope) {
                try {
                        val nuevos = sync.obtenerUrlsThumb(faltan)
                        // An empty result leaves the state untouched, so no needless update is
                        // emitted.
                        if (nuevos.isNotEmpty()) viewModel._uiState.update {
                                it.copy(thumbs = it.thumbs + nuevos)
                        }
                } catch (e: CancellationException) {
                        // Rethrown so coroutine cancellation still propagates instead of being
                        // swallowed by the general catch below.
                        throw e
                } catch (_: Exception) {
                        // Si fallan las miniaturas, el error se ignora
                }
        }
}
