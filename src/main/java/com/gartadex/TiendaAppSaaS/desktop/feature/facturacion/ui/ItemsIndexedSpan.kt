package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemsIndexedSpan(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    // MERGE CONFLICT: fun invoke(LazyGridItemSpanScope,Int): 2 versions with the same signature; names that exist nowhere, * = used only in this group: ItemsIndexedSpan.kt none; ItemsIndexedSpan.2.kt none.
    // Keep one version, delete the others and every MERGE CONFLICT line.
    // MERGE CONFLICT version from ItemsIndexedSpan.kt:
    /**
     * Looks up the element so span can size by item; an out-of-range index throws.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, index, items[index])
    // MERGE CONFLICT version from ItemsIndexedSpan.2.kt:
    /**
     * The grid's index must be valid for items; the span also receives the element itself.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, i, items[i])
    // MERGE CONFLICT end
}
