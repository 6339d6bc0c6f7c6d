/*
 * A content-type function that ignores its item and always returns null.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

private object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
