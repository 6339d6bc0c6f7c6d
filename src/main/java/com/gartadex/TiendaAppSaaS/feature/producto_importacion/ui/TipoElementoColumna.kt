/*
 * A content-type lambda for grid items that reads items at the index and returns null for every
 * index.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

class TipoElementoColumna(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(indice: Int): Any? {
        items[indice]
        return null
    }
}
