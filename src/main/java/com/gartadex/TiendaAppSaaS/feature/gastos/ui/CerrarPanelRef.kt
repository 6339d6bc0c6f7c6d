/*
 * Turns a bound GastosViewModel into a no-argument function that runs cerrarPanel on each
 * invocation.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class CerrarPanelRef(receiver0: Any?) : FunctionReferenceImpl(0, receiver0,
    GastosViewModel::class.java, "cerrarPanel", "cerrarPanel()V", 0),
    kotlin.jvm.functions.Function0<kotlin.Unit> {
    /**
     * Nothing is passed, matching the cerrarPanel()V signature.
     */
    override fun invoke() {
        (this.receiver as GastosViewModel).cerrarPanel()
    }
}
