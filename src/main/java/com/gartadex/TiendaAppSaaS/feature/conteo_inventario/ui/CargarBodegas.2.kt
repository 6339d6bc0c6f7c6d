package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/**
 * limpiarFiltros and cargarBodegas must return Unit for these overrides to compile.
 */
private class CargarBodegas(
    private val viewModel: ConteosViewModel
) : () -> Unit {
    override fun invoke() = viewModel.cargarBodegas()
}
