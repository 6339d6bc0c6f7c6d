/*
 * Binds EmpleadosViewModel.updateMotivo to one instance as a String-taking function, with arity 1
 * and its JVM signature given to the base class.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.updateMotivo.
private class UpdateMotivoReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(1, boundReceiver, EmpleadosViewModel::class.java, "updateMotivo", "updateMotivo(Ljava/lang/String;)V", 0),
    Function1<String, Unit> {
    /**
     * Forwards the text unchanged to updateMotivo on the bound view model.
     */
    override fun invoke(p1: String) {
        (this.receiver as EmpleadosViewModel).updateMotivo(p1)
    }
}
