/*
 * Turns a list index into an item key by calling key with that index and its item.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi

private class BuscadorProductosItemKey(
    private val key: (Int, TransProductoUi) -> Any,
    private val items: List<TransProductoUi>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
