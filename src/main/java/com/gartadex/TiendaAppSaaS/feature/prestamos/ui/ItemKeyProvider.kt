/*
 * Adapts an (index, item) key function to an index-only lookup by reading items[index]; an
 * out-of-range index throws.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel

class ItemKeyProvider(
    private val key: (Int, ContraparteUiModel) -> Any,
    private val items: List<ContraparteUiModel>
) : (Int) -> Any {

    override operator fun invoke(index: Int): Any = key(index, items[index])
}
