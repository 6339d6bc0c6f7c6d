/*
 * Stores a fetched history list in the ficha for id and marks it loaded, provided the ticket still
 * equals historialGeneracion.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.HistorialCostoProductoResponse

private class InventarioViewModelCargarHistorial2(
    private val ticket: Int,
    private val viewModel: InventarioViewModel,
    private val id: Long,
) {
    suspend operator fun invoke(lista: List<HistorialCostoProductoResponse>) {
        // With a mismatched ticket the list is dropped and the ficha stays untouched.
        if (ticket == viewModel.historialGeneracion) {
            viewModel.actualizarFichaDe(id) {
                it.copy(
                    historial = lista,
                    historialCargado = true,
                )
            }
        }
    }
}
