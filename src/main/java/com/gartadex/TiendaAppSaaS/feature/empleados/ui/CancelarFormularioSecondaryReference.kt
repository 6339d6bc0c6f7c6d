/*
 * Binds EmpleadosViewModel.cancelarFormulario as a no-argument function, with the same name,
 * signature and behaviour as CancelarFormularioReference, only as a separate class.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Second bound reference to EmpleadosViewModel.cancelarFormulario.
private class CancelarFormularioSecondaryReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(0, boundReceiver, EmpleadosViewModel::class.java, "cancelarFormulario", "cancelarFormulario()V", 0),
    Function0<Unit> {
    /**
     * Calls cancelarFormulario on the bound view model.
     */
    override fun invoke() {
        (this.receiver as EmpleadosViewModel).cancelarFormulario()
    }
}
