/*
 * Adapts a CompraViewModel into a (String) -> Unit that passes each received text straight to its
 * buscarProductosSelector method, holding the view model as receiver.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class BuscarProductosSelectorReference(viewModel: CompraViewModel) :
    FunctionReferenceImpl(1, viewModel, CompraViewModel::class.java, "buscarProductosSelector", "buscarProductosSelector(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(texto: String) {
        (receiver as CompraViewModel).buscarProductosSelector(texto)
    }
}
