/*
 * Builds the lazy list key for an index by passing that index and the matching entry of items to
 * the supplied key function.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteIndexedKey(
    private val key: (Int, FuenteDineroComboResponse) -> Any,
    private val items: List<FuenteDineroComboResponse>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
