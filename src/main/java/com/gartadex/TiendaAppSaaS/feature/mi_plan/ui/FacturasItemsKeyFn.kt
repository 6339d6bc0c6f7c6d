package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

/** Adapta el key de items a un índice: key(items[index]). */
private class FacturasItemsKeyFn(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // key must give distinct values per factura, or the lazy list throws.
        return key(items[index])
    }
}
