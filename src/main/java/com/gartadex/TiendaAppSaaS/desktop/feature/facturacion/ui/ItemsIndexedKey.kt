package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    // MERGE CONFLICT: fun invoke(Int): 2 versions with the same signature; names that exist nowhere, * = used only in this group: ItemsIndexedKey.kt none; ItemsIndexedKey.2.kt none.
    // Keep one version, delete the others and every MERGE CONFLICT line.
    // MERGE CONFLICT version from ItemsIndexedKey.kt:
    /**
     * Passes the element too; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
    // MERGE CONFLICT version from ItemsIndexedKey.2.kt:
    /**
     * items[i] throws when i is outside items, so indices must match this list.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
    // MERGE CONFLICT end
}
