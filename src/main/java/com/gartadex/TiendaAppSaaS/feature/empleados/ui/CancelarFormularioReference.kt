/*
 * Exposes EmpleadosViewModel.cancelarFormulario as a no-argument function bound to one view model
 * instance, so a caller can hold it as a plain callback.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.cancelarFormulario.
private class CancelarFormularioReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(0, boundReceiver, EmpleadosViewModel::class.java, "cancelarFormulario", "cancelarFormulario()V", 0),
    Function0<Unit> {
    /**
     * Casts the stored receiver and makes the call.
     */
    override fun invoke() {
        (this.receiver as EmpleadosViewModel).cancelarFormulario()
    }
}
