/*
 * Returns the cost history for id straight from ProductoRepository, passing 5 as the second
 * argument; any repository exception reaches the caller.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.HistorialCostoProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository

private class InventarioViewModelCargarHistorial5(
    private val repo: ProductoRepository,
    private val id: Long,
) {
    suspend operator fun invoke(): List<HistorialCostoProductoResponse> =
        repo.historialCostos(id, 5)
}
