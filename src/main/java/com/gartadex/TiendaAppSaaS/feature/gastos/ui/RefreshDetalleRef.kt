/*
 * Wraps a GastosViewModel receiver as a no-argument function that triggers refreshDetalle each
 * time it is invoked.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class RefreshDetalleRef(receiver0: Any?) :
    FunctionReferenceImpl(0,
        receiver0, GastosViewModel::class.java, "refreshDetalle",
        "refreshDetalle()V", 0),
    Function0<Unit> {
    /**
     * The arity of 0 and the ()V signature match this empty invoke.
     */
    override fun invoke() {
        (this.receiver as GastosViewModel).refreshDetalle()
    }
}
