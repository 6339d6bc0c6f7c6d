/*
 * Returns the content type of the item found at the given index.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

private class ItemTypeAtCopy(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
