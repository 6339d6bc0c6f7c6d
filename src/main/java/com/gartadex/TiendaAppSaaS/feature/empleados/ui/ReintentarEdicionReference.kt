/*
 * Exposes EmpleadosViewModel.reintentarEdicion, bound to one instance, as a zero-argument function
 * carrying its JVM name and signature.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.reintentarEdicion.
private class ReintentarEdicionReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(0, boundReceiver, EmpleadosViewModel::class.java, "reintentarEdicion", "reintentarEdicion()V", 0),
    Function0<Unit> {
    /**
     * Casts the held receiver and forwards the call.
     */
    override fun invoke() {
        (this.receiver as EmpleadosViewModel).reintentarEdicion()
    }
}
