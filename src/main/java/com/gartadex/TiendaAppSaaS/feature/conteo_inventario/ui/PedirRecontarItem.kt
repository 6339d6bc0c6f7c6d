/*
 * A one-argument callback that passes the given count item response, unchanged and as the same
 * instance, to the view model's pedirRecontarItem.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse

private class PedirRecontarItem(private val receiver: ConteosViewModel) : (ConteoItemResponse) -> Unit {
    override fun invoke(item: ConteoItemResponse) {
        receiver.pedirRecontarItem(item)
    }
}
