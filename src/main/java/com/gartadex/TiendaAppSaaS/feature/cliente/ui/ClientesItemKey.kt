/*
 * Builds each row's key from the caller's key function, passing it both the index and the client
 * at that index.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteResumenResponse

class ClientesItemKey(
    private val key: (Int, ClienteResumenResponse) -> Any,
    private val items: List<ClienteResumenResponse>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
