/*
 * Content-type function that ignores its item and always returns null.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

private object DefaultItemContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
