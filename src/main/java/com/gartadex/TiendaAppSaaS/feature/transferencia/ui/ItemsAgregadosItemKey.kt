/*
 * Builds each added line's key by passing key the index and the line there.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class ItemsAgregadosItemKey(
    private val key: (Int, TransferenciaLineaForm) -> Any,
    private val items: List<TransferenciaLineaForm>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
