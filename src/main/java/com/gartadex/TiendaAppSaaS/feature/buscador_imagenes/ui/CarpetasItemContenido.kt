/*
 * Renders the folder row at a lazy-list index, passing it remove and choose-again callbacks
 * remembered per folder so recompositions reuse the same lambdas.
 */
package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain.CarpetaBusqueda

/** Compone el item de carpeta de un índice, con ambos callbacks recordados por carpeta. */
private class CarpetasItemContenido(
    private val items: List<CarpetaBusqueda>,
    private val onQuitar: (CarpetaBusqueda) -> Unit,
    private val onVolverAElegir: (CarpetaBusqueda) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val c = items[index]
        // Each remember is keyed on the callback and the folder, so its wrapper lambda is rebuilt
        // only when either changes.
        CarpetaFila(
            c,
            remember(onQuitar, c) { { onQuitar(c) } },
            remember(onVolverAElegir, c) { { onVolverAElegir(c) } },
        )
    }
}
