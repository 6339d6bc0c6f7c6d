/*
 * Index-based content type function that always answers null.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

class AbonoItemNullType(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup is kept so an out-of-range index still throws.
        items[index]
        return null
    }
}
