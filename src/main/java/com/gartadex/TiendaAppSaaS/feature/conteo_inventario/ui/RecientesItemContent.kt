/*
 * Renders one row of a lazy list of recent captures, passing FilaCaptura the capture at the given
 * index, its thumbnail from thumbs keyed by product id, and whether the index equals foco.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

internal class RecientesItemContent(
    private val items: List<Any?>,
    private val thumbs: Map<String, Any?>,
    private val foco: Int,
    private val callbacks: ConteoCapturaCallbacks,
    private val focoLector: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a ConteoRegistroResponse; any other type, or an index outside items,
        // throws here.
        val captura = items[index] as ConteoRegistroResponse
        FilaCaptura(
            captura = captura,
            imagenUrl = thumbs[captura.productoId] as String?,
            esFoco = index == foco,
            onClick = {
                callbacks.onCapturarDeNuevo(captura)
                // Returns focus to the reader; failures are ignored.
                scope.runCatching { focoLector.requestFocus() }
            },
        )
    }
}
