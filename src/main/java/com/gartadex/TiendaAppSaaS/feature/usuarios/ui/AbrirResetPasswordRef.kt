package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback abrirResetPassword. */
private class AbrirResetPasswordRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "abrirResetPassword", "abrirResetPassword()V", 0),
    Function0<Unit> {
    /**
     * Returns Unit, which matches the V in the "abrirResetPassword()V" descriptor string.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).abrirResetPassword()
    }
}
