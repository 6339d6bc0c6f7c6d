/*
 * Presents EmpleadosViewModel.cerrarCambioEstado, bound to a single instance, as a zero-argument
 * function usable where a plain callback is expected.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.cerrarCambioEstado.
private class CerrarCambioEstadoReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(0, boundReceiver, EmpleadosViewModel::class.java, "cerrarCambioEstado", "cerrarCambioEstado()V", 0),
    Function0<Unit> {
    /**
     * Recovers the typed view model from the base class and calls it.
     */
    override fun invoke() {
        (this.receiver as EmpleadosViewModel).cerrarCambioEstado()
    }
}
