/*
 * Presents EmpleadosViewModel.intentarGuardar, bound to a single instance, as a no-argument
 * function carrying its JVM name and signature.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.intentarGuardar.
private class IntentarGuardarReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(0, boundReceiver, EmpleadosViewModel::class.java, "intentarGuardar", "intentarGuardar()V", 0),
    Function0<Unit> {
    /**
     * Casts the receiver back and calls intentarGuardar.
     */
    override fun invoke() {
        (this.receiver as EmpleadosViewModel).intentarGuardar()
    }
}
