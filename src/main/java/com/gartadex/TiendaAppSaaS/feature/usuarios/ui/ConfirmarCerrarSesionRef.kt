package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback confirmarCerrarSesion. */
private class ConfirmarCerrarSesionRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "confirmarCerrarSesion", "confirmarCerrarSesion()V", 0),
    Function0<Unit> {
    /**
     * Unlike AbrirCerrarSesionRef, this adapter takes no session id, so its arity stays 0.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).confirmarCerrarSesion()
    }
}
