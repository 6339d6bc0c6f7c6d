/*
 * A callback taking a query string; each call forwards it unchanged to setSelectorQuery.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class SetSelectorQuery(private val receiver: ConteosViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        receiver.setSelectorQuery(query)
    }
}
