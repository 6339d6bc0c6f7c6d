package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

// Default item key provider: no key for any item.
private object SinClaveItem : (Any?) -> Nothing? {

    /**
     * A null key makes the lazy list key each item by position.
     */
    override operator fun invoke(it: Any?) = null
}
