/*
 * Key function for indexed combo rows that passes each index and the item at that index to the
 * given key lambda.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse

private class ItemsIndexedKey(
    private val key: (Int, ComboListadoResponse) -> Any,
    private val items: List<ComboListadoResponse>
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(idx, items[idx])
}
