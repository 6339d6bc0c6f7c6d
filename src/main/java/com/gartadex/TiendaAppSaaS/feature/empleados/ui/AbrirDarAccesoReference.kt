/*
 * Turns a bound EmpleadosViewModel into a Long-taking function that forwards to abrirDarAcceso;
 * the arity 1 passed to the base matches invoke.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.abrirDarAcceso.
private class AbrirDarAccesoReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(1, boundReceiver, EmpleadosViewModel::class.java, "abrirDarAcceso", "abrirDarAcceso(J)V", 0),
    Function1<Long, Unit> {
    /**
     * Passes the Long straight through to the stored view model.
     */
    override fun invoke(p1: Long) {
        (this.receiver as EmpleadosViewModel).abrirDarAcceso(p1)
    }
}
