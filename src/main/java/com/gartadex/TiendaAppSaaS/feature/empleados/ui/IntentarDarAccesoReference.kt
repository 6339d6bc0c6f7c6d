/*
 * Binds EmpleadosViewModel.intentarDarAcceso to one instance and exposes it as a zero-argument
 * function with name and signature for reflection.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.intentarDarAcceso.
private class IntentarDarAccesoReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(0, boundReceiver, EmpleadosViewModel::class.java, "intentarDarAcceso", "intentarDarAcceso()V", 0),
    Function0<Unit> {
    /**
     * Casts the stored receiver back and forwards the call.
     */
    override fun invoke() {
        (this.receiver as EmpleadosViewModel).intentarDarAcceso()
    }
}
