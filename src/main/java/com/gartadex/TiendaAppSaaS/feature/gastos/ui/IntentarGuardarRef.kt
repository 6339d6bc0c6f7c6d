/*
 * Binds a GastosViewModel receiver into a no-argument function that calls intentarGuardar when it
 * is invoked.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class IntentarGuardarRef(receiver0: Any?) :
    FunctionReferenceImpl(0, receiver0, GastosViewModel::class.java, "intentarGuardar",
        "intentarGuardar()V", 0), Function0<Unit> {
    /**
     * The receiver is cast back to GastosViewModel on every call.
     */
    override fun invoke() {
        (this.receiver as GastosViewModel).intentarGuardar()
    }
}
