/*
 * Packages a GastosViewModel receiver as a no-argument function that runs abrirEditar each time it
 * is invoked.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class AbrirEditarRef(receiver0: Any?) :
    FunctionReferenceImpl(0, receiver0, GastosViewModel::class.java, "abrirEditar",
        "abrirEditar()V", 0), Function0<Unit> {
    /**
     * Unit is returned, matching the ()V signature.
     */
    override fun invoke() {
        (this.receiver as GastosViewModel).abrirEditar()
    }
}
