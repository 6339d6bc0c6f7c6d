/*
 * Binds a CompraViewModel into a no-argument () -> Unit, and each call runs cerrarDesglose on the
 * view model held as receiver.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CerrarDesgloseReference(viewModel: CompraViewModel) :
    FunctionReferenceImpl(0, viewModel, CompraViewModel::class.java, "cerrarDesglose", "cerrarDesglose()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as CompraViewModel).cerrarDesglose()
    }
}
