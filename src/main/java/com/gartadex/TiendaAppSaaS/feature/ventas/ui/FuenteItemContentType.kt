/*
 * Maps a row index to the content type of that list element.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

class FuenteItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
