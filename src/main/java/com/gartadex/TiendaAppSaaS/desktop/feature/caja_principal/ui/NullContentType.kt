/*
 * Content-type function that ignores its item and always returns null.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
