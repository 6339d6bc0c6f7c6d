/*
 * Wraps a span function that takes each grid item into the index-only span lambda a lazy grid
 * expects, taking the item from items.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class AlcanceElementoColumna(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, indice: Int): GridItemSpan {
        // An index past the end of items throws IndexOutOfBoundsException.
        return span(scope, indice, items[indice])
    }
}
