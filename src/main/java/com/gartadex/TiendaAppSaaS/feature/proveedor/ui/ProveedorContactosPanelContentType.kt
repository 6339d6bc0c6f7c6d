/*
 * A function object that returns null for every input, including null.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

object ProveedorContactosPanelContentType : (Any?) -> Nothing? {
    override fun invoke(p: Any?): Nothing? = null
}
