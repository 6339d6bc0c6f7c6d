package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

/** contentType por defecto de items: siempre null. */
private object ChipsItemsDefaultKey : (Any?) -> Any? {
    /**
     * Returning null gives every chip one shared content type for reuse.
     */
    override fun invoke(it: Any?): Any? = null
}
