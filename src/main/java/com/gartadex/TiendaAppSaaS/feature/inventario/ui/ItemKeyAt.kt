package com.gartadex.TiendaAppSaaS.feature.inventario.ui

private class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    // MERGE CONFLICT: fun invoke(Int): 2 versions with the same signature; names that exist nowhere, * = used only in this group: ItemKeyAt.kt none; ItemKeyAt.2.kt none.
    // Keep one version, delete the others and every MERGE CONFLICT line.
    // MERGE CONFLICT version from ItemKeyAt.kt:
    /**
     * idx must be within items, or List.get throws.
     */
    override fun invoke(idx: Int): Any = key(items[idx])
    // MERGE CONFLICT version from ItemKeyAt.2.kt:
    /**
     * Index must lie within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
    // MERGE CONFLICT end
}
