package com.gartadex.TiendaAppSaaS.feature.inventario.ui

private class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    // MERGE CONFLICT: fun invoke(Int): 2 versions with the same signature; names that exist nowhere, * = used only in this group: ItemContentTypeAt.kt none; ItemContentTypeAt.2.kt none.
    // Keep one version, delete the others and every MERGE CONFLICT line.
    // MERGE CONFLICT version from ItemContentTypeAt.kt:
    /**
     * idx must be within items; a null content type is allowed.
     */
    override fun invoke(idx: Int): Any? = contentType(items[idx])
    // MERGE CONFLICT version from ItemContentTypeAt.2.kt:
    /**
     * Index must lie within items; the result may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
    // MERGE CONFLICT end
}
