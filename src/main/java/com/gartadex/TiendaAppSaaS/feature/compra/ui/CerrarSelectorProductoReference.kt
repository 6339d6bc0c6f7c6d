/*
 * Lets a CompraViewModel be passed as a () -> Unit callback, and invoking it calls
 * cerrarSelectorProducto on the view model stored as receiver.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CerrarSelectorProductoReference(viewModel: CompraViewModel) :
    FunctionReferenceImpl(0, viewModel, CompraViewModel::class.java, "cerrarSelectorProducto", "cerrarSelectorProducto()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as CompraViewModel).cerrarSelectorProducto()
    }
}
