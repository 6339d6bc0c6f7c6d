package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback invitarUsuario. */
private class InvitarUsuarioRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "invitarUsuario", "invitarUsuario()V", 0),
    Function0<Unit> {
    /**
     * Only the call is forwarded, so no form data passes through this adapter and its arity is 0.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).invitarUsuario()
    }
}
