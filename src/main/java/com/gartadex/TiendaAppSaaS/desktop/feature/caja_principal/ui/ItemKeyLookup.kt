/*
 * Turns a per-item key function into an index-based lookup over the given document list.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

internal class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<DocumentoVenta>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
