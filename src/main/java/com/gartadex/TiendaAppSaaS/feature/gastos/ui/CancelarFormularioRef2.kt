/*
 * Binds a GastosViewModel receiver into a no-argument function that calls cancelarFormulario, with
 * the same target as CancelarFormularioRef1.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class CancelarFormularioRef2(receiver0: Any?) : FunctionReferenceImpl(0,
    receiver0, GastosViewModel::class.java, "cancelarFormulario", 
    "cancelarFormulario()V", 0), kotlin.jvm.functions.Function0<kotlin.Unit> {
    /**
     * Each invoke casts the receiver and calls cancelarFormulario once.
     */
    override fun invoke() {
        (this.receiver as GastosViewModel).cancelarFormulario()
    }
}
