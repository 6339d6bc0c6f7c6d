/*
 * Wraps one EmpleadosViewModel as a one-argument function value that hands an EstadoEmpleado to
 * its abrirCambioEstado method, carrying the method name and JVM signature for reflection.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.abrirCambioEstado.
private class AbrirCambioEstadoReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(1, boundReceiver, EmpleadosViewModel::class.java, "abrirCambioEstado", "abrirCambioEstado(Lcom/gartadex/TiendaAppSaaS/feature/empleados/model/EstadoEmpleado;)V", 0),
    Function1<EstadoEmpleado, Unit> {
    /**
     * The base class keeps the receiver untyped, so it is cast back to EmpleadosViewModel before
     * forwarding the argument unchanged.
     */
    override fun invoke(p1: EstadoEmpleado) {
        (this.receiver as EmpleadosViewModel).abrirCambioEstado(p1)
    }
}
