package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

/** contentType por defecto de items: siempre null. */
private object FacturasItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returning null gives every row one shared content type for reuse.
     */
    override fun invoke(it: Any?): Any? = null
}
