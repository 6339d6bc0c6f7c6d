/*
 * Binds EmpleadosViewModel.updateAccesoForm to one instance as a one-argument function whose
 * argument is itself a transformer from AccesoFormState to AccesoFormState; the signature string
 * shows only the erased Function1 type.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EmpleadosViewModel.updateAccesoForm.
private class UpdateAccesoFormReference(boundReceiver: EmpleadosViewModel) :
    FunctionReferenceImpl(1, boundReceiver, EmpleadosViewModel::class.java, "updateAccesoForm", "updateAccesoForm(Lkotlin/jvm/functions/Function1;)V", 0),
    Function1<Function1<AccesoFormState, AccesoFormState>, Unit> {
    /**
     * The transformer is passed on unchanged.
     */
    override fun invoke(p1: Function1<AccesoFormState, AccesoFormState>) {
        (this.receiver as EmpleadosViewModel).updateAccesoForm(p1)
    }
}
