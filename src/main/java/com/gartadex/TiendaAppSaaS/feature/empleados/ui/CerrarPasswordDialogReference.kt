/*
 * Exposes EmpleadosViewModel.cerrarPasswordDialog, bound to one view model instance, as a
 * no-argument function carrying its JVM name and signature.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.cerrarPasswordDialog.
private class CerrarPasswordDialogReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(0, boundReceiver, EmpleadosViewModel::class.java, "cerrarPasswordDialog", "cerrarPasswordDialog()V", 0),
    Function0<Unit> {
    /**
     * Casts the held receiver and forwards the call.
     */
    override fun invoke() {
        (this.receiver as EmpleadosViewModel).cerrarPasswordDialog()
    }
}
