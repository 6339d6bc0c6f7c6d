/*
 * Binds EmpleadosViewModel.cerrarPanel to one instance and exposes it as a zero-argument function
 * with reflective name and signature.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.cerrarPanel.
private class CerrarPanelReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(0, boundReceiver, EmpleadosViewModel::class.java, "cerrarPanel", "cerrarPanel()V", 0),
    Function0<Unit> {
    /**
     * Casts the receiver back and calls cerrarPanel.
     */
    override fun invoke() {
        (this.receiver as EmpleadosViewModel).cerrarPanel()
    }
}
