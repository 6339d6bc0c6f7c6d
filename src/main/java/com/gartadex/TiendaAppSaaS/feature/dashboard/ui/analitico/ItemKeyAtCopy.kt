/*
 * Maps an index to the key of the item at that position.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

private class ItemKeyAtCopy(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = key(items[index])
}
