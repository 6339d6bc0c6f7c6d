/*
 * Exposes CompraViewModel.completarDesglose as a no-argument () -> Unit bound to one view model
 * instance, forwarding each call unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CompletarDesgloseReference(viewModel: CompraViewModel) :
    FunctionReferenceImpl(0, viewModel, CompraViewModel::class.java, "completarDesglose", "completarDesglose()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as CompraViewModel).completarDesglose()
    }
}
