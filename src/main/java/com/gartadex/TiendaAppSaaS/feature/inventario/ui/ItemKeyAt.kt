/*
 * Turns a per-item key function into a lookup by index.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

private class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(items[idx])
}
