package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

/** Sin clave estable: devuelve null para cualquier elemento. */
private object ClaveItemPorDefecto : (Any?) -> Any? {
    /**
     * Every item maps to the same null key, so no item is told apart.
     */
    override fun invoke(item: Any?): Any? = null
}
