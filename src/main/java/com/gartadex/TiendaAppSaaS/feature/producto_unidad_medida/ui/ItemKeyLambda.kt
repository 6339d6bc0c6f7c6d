package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

// Maps a list position to the key computed from its index and item
internal class ItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    public override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException before key is called.
        return key(index, items[index])
    }
}
