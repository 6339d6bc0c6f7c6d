package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

/** Adapta el key de items a un índice: key(items[index]). */
private class ChipsItemsKeyFn(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // index must be within items, and key must give distinct values per item.
        return key(items[index])
    }
}
