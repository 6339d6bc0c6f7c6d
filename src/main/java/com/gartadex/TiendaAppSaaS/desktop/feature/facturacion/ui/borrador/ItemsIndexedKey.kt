/*
 * Builds a lazy-list item key by passing each index and its suggestion to the supplied key
 * function.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteSugerenciaUiModel

class ItemsIndexedKey(
    private val key: (Int, ClienteSugerenciaUiModel) -> Any,
    private val items: List<ClienteSugerenciaUiModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])

}
