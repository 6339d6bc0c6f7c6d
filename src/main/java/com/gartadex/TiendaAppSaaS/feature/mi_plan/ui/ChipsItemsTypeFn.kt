package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

/** Adapta el contentType de items a un índice: contentType(items[index]). */
private class ChipsItemsTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // index must be within items, or get() throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
