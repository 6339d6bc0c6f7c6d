/*
 * Builds each row's key by looking up the item at that index and passing both the index and the
 * item to the supplied key function.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse

private class TransferenciasTablaItemKey(
    private val key: (Int, TransferenciaResumenResponse) -> Any,
    private val items: List<TransferenciaResumenResponse>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key(p1, items[p1])
    }
}
