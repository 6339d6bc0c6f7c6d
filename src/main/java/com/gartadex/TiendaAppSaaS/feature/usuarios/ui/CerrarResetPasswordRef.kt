package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback cerrarResetPassword. */
private class CerrarResetPasswordRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "cerrarResetPassword", "cerrarResetPassword()V", 0),
    Function0<Unit> {
    /**
     * This class is private to its file, so only code in this file can create this adapter.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).cerrarResetPassword()
    }
}
