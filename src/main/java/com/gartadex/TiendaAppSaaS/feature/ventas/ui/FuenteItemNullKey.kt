/*
 * Key function that ignores its item and returns null.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

object FuenteItemNullKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
