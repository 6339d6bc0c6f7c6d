/*
 * Adapts a key function of index and item into a key lambda that takes only the index.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteSelectorItemKey(
    private val key: (Int, FuenteDineroComboResponse) -> Any,
    private val items: List<FuenteDineroComboResponse>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }

}
