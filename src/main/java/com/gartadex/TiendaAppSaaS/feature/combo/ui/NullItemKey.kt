/*
 * A function object that ignores its argument and always returns null.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
