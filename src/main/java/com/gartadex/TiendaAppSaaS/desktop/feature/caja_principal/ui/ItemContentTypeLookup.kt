/*
 * Adapts a per-item content-type function into an index-based one by reading items[index] first.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<DocumentoVenta>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
