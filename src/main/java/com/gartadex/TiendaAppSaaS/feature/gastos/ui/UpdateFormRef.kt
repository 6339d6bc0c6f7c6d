/*
 * Binds a GastosViewModel receiver into a one-argument function that passes a GastoFormState
 * transform to updateForm.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateFormRef(receiver0: Any?) :
    FunctionReferenceImpl(1, receiver0, GastosViewModel::class.java, "updateForm",
        "updateForm(Lkotlin/jvm/functions/Function1;)V", 0),
    Function1<Function1<GastoFormState, GastoFormState>, Unit> {
    /**
     * The transform is passed along without being called here, so updateForm decides when it runs.
     */
    override fun invoke(transform: Function1<GastoFormState, GastoFormState>) {
        (this.receiver as GastosViewModel).updateForm(transform)
    }
}
