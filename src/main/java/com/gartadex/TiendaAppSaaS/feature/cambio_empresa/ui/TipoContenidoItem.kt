/*
 * Turns an item content-type function into an index-based lookup over a fixed list.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

private class TipoContenidoItem(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = contentType(items[index])
}
