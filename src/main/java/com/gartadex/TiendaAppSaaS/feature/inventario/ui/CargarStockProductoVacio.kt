/*
 * Clears cargandoStock on the product card with this id when a stock load ends with no result,
 * unless a newer stock load replaced it.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

internal class CargarStockProductoVacio(
        private val ticket: Int,
        private val viewModel: InventarioViewModel,
        private val id: Long,
) {
        operator fun invoke() {
                if (ticket == viewModel.stockGeneracion) viewModel.actualizarFichaDe(id) { f ->
                        f.copy(
                                cargandoStock = false,
                        )
                }
        }
}
