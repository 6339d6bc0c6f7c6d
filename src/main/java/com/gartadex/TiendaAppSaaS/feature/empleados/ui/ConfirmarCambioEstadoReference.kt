/*
 * Wraps EmpleadosViewModel.confirmarCambioEstado, bound to one instance, as a zero-argument
 * function, with the reflective metadata handed to the base.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.confirmarCambioEstado.
private class ConfirmarCambioEstadoReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(0, boundReceiver, EmpleadosViewModel::class.java, "confirmarCambioEstado", "confirmarCambioEstado()V", 0),
    Function0<Unit> {
    /**
     * Recovers the typed view model and calls confirmarCambioEstado.
     */
    override fun invoke() {
        (this.receiver as EmpleadosViewModel).confirmarCambioEstado()
    }
}
