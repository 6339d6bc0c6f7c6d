package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

private class CancelarDesactivarAccion(
    private val viewModel: SegmentoUbicacionViewModel
) : () -> Unit {
    /**
     * Forwards to viewModel.cancelarDesactivar as a no-argument callback, once per invoke.
     */
    override fun invoke() {
        viewModel.cancelarDesactivar()
    }
}
