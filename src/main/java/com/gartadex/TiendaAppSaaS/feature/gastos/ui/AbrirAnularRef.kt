/*
 * Binds a GastosViewModel receiver into a no-argument function whose invoke calls abrirAnular on
 * it.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class AbrirAnularRef(receiver0: Any?) :
    FunctionReferenceImpl(0, receiver0, GastosViewModel::class.java, "abrirAnular",
        "abrirAnular()V", 0), Function0<Unit> {
    /**
     * The receiver must be a GastosViewModel, or the cast throws.
     */
    override fun invoke() {
        (this.receiver as GastosViewModel).abrirAnular()
    }
}
