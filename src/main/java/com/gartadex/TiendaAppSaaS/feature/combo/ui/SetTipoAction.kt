/*
 * Adapts the view model's setTipo into a ComboTipo callback that forwards the chosen type
 * unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboTipo

private class SetTipoAction(
    private val viewModel: CombosViewModel,
) : (ComboTipo) -> Unit {
    override fun invoke(p1: ComboTipo) = viewModel.setTipo(p1)
}
