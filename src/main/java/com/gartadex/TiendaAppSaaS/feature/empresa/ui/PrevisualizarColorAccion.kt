package com.gartadex.TiendaAppSaaS.feature.empresa.ui

/**
 * Activa la previsualizacion del tema propuesto (sin guardar).
 */
private class PrevisualizarColorAccion(private val viewModel: EmpresaViewModel) : () -> Unit {
    /**
     * Holds no state; each call goes straight to the view model.
     */
    override fun invoke() { viewModel.previsualizarColor() }
}
