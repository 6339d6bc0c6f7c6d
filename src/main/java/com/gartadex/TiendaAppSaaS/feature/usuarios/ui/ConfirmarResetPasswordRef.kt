package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback confirmarResetPassword. */
private class ConfirmarResetPasswordRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "confirmarResetPassword", "confirmarResetPassword()V", 0),
    Function0<Unit> {
    /**
     * The name and descriptor strings must stay in step with confirmarResetPassword if its
     * signature changes.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).confirmarResetPassword()
    }
}
