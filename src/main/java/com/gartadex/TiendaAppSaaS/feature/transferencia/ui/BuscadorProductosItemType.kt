/*
 * Gives each index a null content type, though items[index] still throws for an index outside the
 * list.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi

private class BuscadorProductosItemType(
    private val items: List<TransProductoUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let {
        null
    }
}
