package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

internal class ItemsIndexedContentTypeLambda(private val items: List<Any?>) {
    // Reads the item but gives no content type
    operator fun invoke(index: Int): Any? {
        // An out-of-range index still throws here before null is returned.
        items[index]
        return null
    }
}
