package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

/** Adapta el contentType de items a un índice: contentType(items[index]). */
private class FacturasItemsTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // index comes from the lazy list and must stay within items.
        return contentType(items[index])
    }
}
