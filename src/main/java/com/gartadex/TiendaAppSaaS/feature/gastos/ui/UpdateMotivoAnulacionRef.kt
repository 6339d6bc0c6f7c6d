/*
 * Binds a GastosViewModel receiver into a one-argument function that forwards a reason string to
 * updateMotivoAnulacion.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateMotivoAnulacionRef(receiver0: Any?) :
    FunctionReferenceImpl(1, receiver0, GastosViewModel::class.java,
        "updateMotivoAnulacion", "updateMotivoAnulacion(Ljava/lang/String;)V", 0),
    Function1<String, Unit> {
    /**
     * The string goes through unchanged, matching the String parameter in the signature.
     */
    override fun invoke(motivo: String) {
        (this.receiver as GastosViewModel).updateMotivoAnulacion(motivo)
    }
}
