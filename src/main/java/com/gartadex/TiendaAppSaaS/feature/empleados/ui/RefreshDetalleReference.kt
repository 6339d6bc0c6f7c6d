/*
 * Turns EmpleadosViewModel.refreshDetalle, bound to one view model, into a zero-argument function
 * value with reflective name and signature.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.refreshDetalle.
private class RefreshDetalleReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(0, boundReceiver, EmpleadosViewModel::class.java, "refreshDetalle", "refreshDetalle()V", 0),
    Function0<Unit> {
    /**
     * Recovers the typed view model and calls refreshDetalle.
     */
    override fun invoke() {
        (this.receiver as EmpleadosViewModel).refreshDetalle()
    }
}
