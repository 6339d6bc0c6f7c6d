/*
 * Adapts a per-item key function into an index-based lookup over items.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = key(items[index])
}
