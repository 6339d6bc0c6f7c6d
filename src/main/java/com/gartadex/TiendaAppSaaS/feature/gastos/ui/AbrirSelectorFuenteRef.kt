/*
 * Binds a GastosViewModel receiver into a one-argument function that forwards an Int index to
 * abrirSelectorFuente.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class AbrirSelectorFuenteRef(receiver0: Any?) :
    FunctionReferenceImpl(1, receiver0, GastosViewModel::class.java,
        "abrirSelectorFuente", "abrirSelectorFuente(I)V", 0),
    Function1<Int, Unit> {
    /**
     * The index is passed through unchanged, matching the (I)V signature and the arity of 1.
     */
    override fun invoke(indice: Int) {
        (this.receiver as GastosViewModel).abrirSelectorFuente(indice)
    }
}
