package com.gartadex.TiendaAppSaaS.feature.combo.ui

// Maps a lazy list index to the key of the component at that position.
@Suppress("FunctionName")
class ComboFormPanelItemsKey(
    private val key: (ComboComponenteForm) -> Any,
    private val items: List<ComboComponenteForm>,
) : Function1<Int, Any> {
    /**
     * Index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
