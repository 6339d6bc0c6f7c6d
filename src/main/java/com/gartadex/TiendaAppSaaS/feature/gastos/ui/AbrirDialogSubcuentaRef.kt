/*
 * Wraps a GastosViewModel receiver as a no-argument callback; invoking it runs
 * abrirDialogSubcuenta on that receiver and returns nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class AbrirDialogSubcuentaRef(receiver0: Any?) :
    FunctionReferenceImpl(
        0,
        receiver0,
        GastosViewModel::class.java,
        "abrirDialogSubcuenta",
        "abrirDialogSubcuenta()V",
        0,
    ),
    Function0<Unit> {
    /**
     * The stored receiver is cast back to GastosViewModel on every call.
     */
    override fun invoke() {
        (this.receiver as GastosViewModel).abrirDialogSubcuenta()
    }
}
