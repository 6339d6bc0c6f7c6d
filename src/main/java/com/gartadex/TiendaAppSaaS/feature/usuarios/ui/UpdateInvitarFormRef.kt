package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback updateInvitarForm. */
private class UpdateInvitarFormRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(1, viewModel, UsuariosViewModel::class.java, "updateInvitarForm", "updateInvitarForm(Lkotlin/jvm/functions/Function1;)V", 0),
    Function1<(InvitarFormState) -> InvitarFormState, Unit> {
    /**
     * The transform is passed on, not applied here, and the descriptor names Function1, the erased
     * lambda type.
     */
    override fun invoke(transform: (InvitarFormState) -> InvitarFormState) {
        (receiver as UsuariosViewModel).updateInvitarForm(transform)
    }
}
