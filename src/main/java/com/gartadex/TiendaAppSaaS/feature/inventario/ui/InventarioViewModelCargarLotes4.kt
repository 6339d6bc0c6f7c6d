/*
 * Clears cargandoLotes on the ficha for id when its ticket still equals lotesGeneracion; with a
 * stale ticket the call does nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

private class InventarioViewModelCargarLotes4(
    private val ticket: Int,
    private val viewModel: InventarioViewModel,
    private val id: Long,
) {
    suspend operator fun invoke() {
        if (ticket == viewModel.lotesGeneracion) {
            viewModel.actualizarFichaDe(id) {
                it.copy(cargandoLotes = false)
            }
        }
    }
}
