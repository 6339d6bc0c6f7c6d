package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/** Tipo de contenido de cada fila: siempre null. */
class ItemTypeLambda(private val items: List<Any?>): (Int) -> Any? {
    /**
     * Still reads items[index], so an out-of-range index throws.
     */
    override fun invoke(index: Int) = items[index]?.let { null } ?: null
}
