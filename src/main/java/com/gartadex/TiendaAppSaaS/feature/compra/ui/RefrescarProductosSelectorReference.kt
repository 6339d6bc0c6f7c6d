/*
 * Wraps a CompraViewModel as a () -> Unit callback, and each invocation casts the stored receiver
 * back and calls refrescarProductosSelector on it.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class RefrescarProductosSelectorReference(viewModel: CompraViewModel) :
    FunctionReferenceImpl(0, viewModel, CompraViewModel::class.java, "refrescarProductosSelector", "refrescarProductosSelector()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as CompraViewModel).refrescarProductosSelector()
    }
}
