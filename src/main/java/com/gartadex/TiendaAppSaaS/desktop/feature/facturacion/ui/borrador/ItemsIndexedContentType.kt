package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteSugerenciaUiModel

class ItemsIndexedContentType(
    private val items: List<ClienteSugerenciaUiModel>
) : (Int) -> Any? {
    // All suggestion rows share the same (null) content type.
    override fun invoke(index: Int): Any? {
        // The lookup still runs so an out-of-range index throws, although its result is discarded.
        items[index]
        return null
    }

}
