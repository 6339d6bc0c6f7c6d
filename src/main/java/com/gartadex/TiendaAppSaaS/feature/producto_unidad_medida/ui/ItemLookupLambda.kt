package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

// Content type for a list position; always null
internal class ItemLookupLambda(
    private val items: List<Any?>
) : Function1<Int, Nothing?> {
    public override fun invoke(index: Int): Nothing? {
        // Kept for its bounds check: an invalid index throws instead of returning null.
        items[index]
        return null
    }
}
