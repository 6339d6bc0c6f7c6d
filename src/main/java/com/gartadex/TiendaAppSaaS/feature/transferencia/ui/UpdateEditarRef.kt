/*
 * Adapts updateEditar into a function that accepts a transformation of EditarMetadatosState and
 * hands it, unapplied, to the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

private class UpdateEditarRef(
    private val viewModel: TransferenciasViewModel
) : ((EditarMetadatosState) -> EditarMetadatosState) -> Unit {
    override fun invoke(transformacion: (EditarMetadatosState) -> EditarMetadatosState) = viewModel.updateEditar(transformacion)
}
