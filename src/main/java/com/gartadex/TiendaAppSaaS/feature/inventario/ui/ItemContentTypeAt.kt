/*
 * Turns a per-item content-type function into a lookup by index in the list.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

private class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
