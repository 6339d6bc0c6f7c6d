package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/** Tipo de contenido nulo para los chips de [CategoryChipsRow]. */
internal object CategoryChipsRowNullContentType : (Any?) -> Any? {
    /**
     * Every chip shares one null content type, whatever the item.
     */
    override fun invoke(it: Any?): Any? = null
}
