/*
 * Every index of the added lines gets a null content type.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class ItemsAgregadosItemType(
    private val items: List<TransferenciaLineaForm>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let {
        null
    }
}
