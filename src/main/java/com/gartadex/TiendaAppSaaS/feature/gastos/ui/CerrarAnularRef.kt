/*
 * Wraps a GastosViewModel receiver as a no-argument function that calls cerrarAnular whenever it
 * is invoked.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class CerrarAnularRef(receiver0: Any?) :
    FunctionReferenceImpl(0, receiver0, GastosViewModel::class.java, "cerrarAnular",
        "cerrarAnular()V", 0), Function0<Unit> {
    /**
     * A receiver of another type makes this cast throw.
     */
    override fun invoke() {
        (this.receiver as GastosViewModel).cerrarAnular()
    }
}
