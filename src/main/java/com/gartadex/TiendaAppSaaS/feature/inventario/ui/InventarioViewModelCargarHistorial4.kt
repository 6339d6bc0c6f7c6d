/*
 * Clears cargandoHistorial on the ficha for id when its ticket still equals historialGeneracion; a
 * stale ticket changes nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

private class InventarioViewModelCargarHistorial4(
    private val ticket: Int,
    private val viewModel: InventarioViewModel,
    private val id: Long,
) {
    suspend operator fun invoke() {
        if (ticket == viewModel.historialGeneracion) {
            viewModel.actualizarFichaDe(id) {
                it.copy(cargandoHistorial = false)
            }
        }
    }
}
