/*
 * Turns a CompraViewModel into a () -> Unit whose every invocation calls cerrarPanel on that same
 * bound view model.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CerrarPanelReference(viewModel: CompraViewModel) :
    FunctionReferenceImpl(0, viewModel, CompraViewModel::class.java, "cerrarPanel", "cerrarPanel()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as CompraViewModel).cerrarPanel()
    }
}
