package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

/**
 * `contentType` por defecto de `items`: siempre `null`.
 */
object TipoNulo : (Any?) -> Any? {
    /**
     * Every item sharing the null type lets any item reuse another's composition.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
