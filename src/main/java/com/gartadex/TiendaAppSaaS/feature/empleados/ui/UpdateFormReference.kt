/*
 * Wraps EmpleadosViewModel.updateForm, bound to one instance, as a function taking an
 * EmpleadoFormState-to-EmpleadoFormState transformer; the recorded signature holds only the erased
 * Function1 type.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.updateForm.
private class UpdateFormReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(1, boundReceiver, EmpleadosViewModel::class.java, "updateForm", "updateForm(Lkotlin/jvm/functions/Function1;)V", 0),
    Function1<Function1<EmpleadoFormState, EmpleadoFormState>, Unit> {
    /**
     * Casts the receiver back and passes the transformer through unchanged.
     */
    override fun invoke(p1: Function1<EmpleadoFormState, EmpleadoFormState>) {
        (this.receiver as EmpleadosViewModel).updateForm(p1)
    }
}
