package com.gartadex.TiendaAppSaaS.feature.combo.ui

// Maps a lazy list index to the content type of the component at that position.
@Suppress("FunctionName")
class ComboFormPanelItemsContentType(
    private val contentType: (ComboComponenteForm) -> Any,
    private val items: List<ComboComponenteForm>,
) : Function1<Int, Any> {
    /**
     * Index must lie within items, or items[index] throws IndexOutOfBoundsException before
     * contentType runs.
     */
    override fun invoke(index: Int): Any {
        return contentType.invoke(items[index])
    }
}
