/*
 * Binds a GastosViewModel receiver into a no-argument function that calls reintentarEdicion
 * whenever it runs.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class ReintentarEdicionRef(receiver0: Any?) :
    FunctionReferenceImpl(0, receiver0, GastosViewModel::class.java, "reintentarEdicion",
        "reintentarEdicion()V", 0), Function0<Unit> {
    /**
     * A receiver of the wrong type makes this cast throw.
     */
    override fun invoke() {
        (this.receiver as GastosViewModel).reintentarEdicion()
    }
}
