/*
 * Gives a content type for each row index and returns null for every index, so all rows report the
 * same type.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse

private class TransferenciasTablaContentType(
    private val items: List<TransferenciaResumenResponse>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        items[p1]
        return null
    }
}
