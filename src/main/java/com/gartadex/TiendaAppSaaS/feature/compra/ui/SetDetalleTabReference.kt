/*
 * Turns a CompraViewModel into a (CompraDetalleTab) -> Unit, and each call hands the given tab to
 * setDetalleTab on the bound view model.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetDetalleTabReference(viewModel: CompraViewModel) :
    FunctionReferenceImpl(1, viewModel, CompraViewModel::class.java, "setDetalleTab", "setDetalleTab(Lcom/gartadex/TiendaAppSaaS/feature/compra/ui/CompraDetalleTab;)V", 0),
    (CompraDetalleTab) -> Unit {
    override fun invoke(tab: CompraDetalleTab) {
        (receiver as CompraViewModel).setDetalleTab(tab)
    }
}
