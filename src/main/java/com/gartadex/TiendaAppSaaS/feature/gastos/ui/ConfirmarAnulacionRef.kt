/*
 * Binds a GastosViewModel receiver into a no-argument function that calls confirmarAnulacion each
 * time it runs.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class ConfirmarAnulacionRef(receiver0: Any?) :
    FunctionReferenceImpl(0, receiver0, GastosViewModel::class.java,
        "confirmarAnulacion", "confirmarAnulacion()V", 0), Function0<Unit> {
    /**
     * The cast restores the receiver's type before the call.
     */
    override fun invoke() {
        (this.receiver as GastosViewModel).confirmarAnulacion()
    }
}
