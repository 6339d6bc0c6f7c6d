/*
 * Gives every row the null content type, after reading items[index] so an out-of-range index still
 * throws.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteResumenResponse

class ClientesItemContentType(
    private val items: List<ClienteResumenResponse>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
