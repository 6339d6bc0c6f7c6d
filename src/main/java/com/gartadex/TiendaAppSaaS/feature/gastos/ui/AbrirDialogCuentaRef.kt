/*
 * Turns a bound GastosViewModel into a no-argument function that forwards each call to
 * abrirDialogCuenta.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class AbrirDialogCuentaRef(receiver0: Any?) :
    FunctionReferenceImpl(0, receiver0, GastosViewModel::class.java, "abrirDialogCuenta",
        "abrirDialogCuenta()V", 0), Function0<Unit> {
    /**
     * The arity of 0 and the ()V signature match this parameterless invoke.
     */
    override fun invoke() {
        (this.receiver as GastosViewModel).abrirDialogCuenta()
    }
}
