/*
 * Content-type function for indexed combo rows that yields null for every index within the list.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse

private class ItemsIndexedContentType(
    private val items: List<ComboListadoResponse>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = items[i]?.let { null }
}
