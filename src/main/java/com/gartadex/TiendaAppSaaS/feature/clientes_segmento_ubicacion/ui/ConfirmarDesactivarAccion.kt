/*
 * A no-argument callback that forwards to the view model's confirmarDesactivar when invoked.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

internal class ConfirmarDesactivarAccion(
    private val viewModel: SegmentoUbicacionViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmarDesactivar()
    }
}
