/*
 * Adapts a CompraViewModel into a (Long) -> Unit that passes the received product id to
 * verProducto on that view model.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class VerProductoReference(viewModel: CompraViewModel) :
    FunctionReferenceImpl(1, viewModel, CompraViewModel::class.java, "verProducto", "verProducto(J)V", 0),
    (Long) -> Unit {
    override fun invoke(id: Long) {
        (receiver as CompraViewModel).verProducto(id)
    }
}
