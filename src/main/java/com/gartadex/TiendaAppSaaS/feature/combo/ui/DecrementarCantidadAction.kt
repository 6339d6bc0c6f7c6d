/*
 * Binds one form component so a no-argument callback forwards its productoId and presentacionId to
 * decrementarCantidad.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

internal class DecrementarCantidadAction(
    private val viewModel: CombosViewModel,
    private val comp: ComboComponenteForm,
) : () -> Unit {
    override fun invoke() = viewModel.decrementarCantidad(comp.productoId, comp.presentacionId)
}
