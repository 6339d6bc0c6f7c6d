/*
 * A bound () -> Unit over one CompraViewModel, whose invocation calls refreshDetalle on that
 * instance with no arguments and no return value.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class RefreshDetalleReference(viewModel: CompraViewModel) :
    FunctionReferenceImpl(0, viewModel, CompraViewModel::class.java, "refreshDetalle", "refreshDetalle()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as CompraViewModel).refreshDetalle()
    }
}
