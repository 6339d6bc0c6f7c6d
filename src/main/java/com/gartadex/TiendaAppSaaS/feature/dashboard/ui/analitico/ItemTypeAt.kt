/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

private class ItemTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
