/*
 * Adapts a per-item content-type function into a lookup by index over a fixed list, so an index
 * outside the list throws.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

private class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
