/*
 * Binds one form component so a no-argument callback forwards its productoId and presentacionId to
 * incrementarCantidad.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

internal class IncrementarCantidadAction(
    private val viewModel: CombosViewModel,
    private val comp: ComboComponenteForm,
) : () -> Unit {
    override fun invoke() = viewModel.incrementarCantidad(comp.productoId, comp.presentacionId)
}
