/*
 * Packages EmpleadosViewModel.cargarRolesDisponibles, bound to one instance, as a zero-argument
 * function, with arity 0 declared to the base class to match.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.cargarRolesDisponibles.
private class CargarRolesDisponiblesReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(0, boundReceiver, EmpleadosViewModel::class.java, "cargarRolesDisponibles", "cargarRolesDisponibles()V", 0),
    Function0<Unit> {
    /**
     * Casts the kept receiver back and triggers the load.
     */
    override fun invoke() {
        (this.receiver as EmpleadosViewModel).cargarRolesDisponibles()
    }
}
