package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback abrirCerrarSesion. */
private class AbrirCerrarSesionRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(1, viewModel, UsuariosViewModel::class.java, "abrirCerrarSesion", "abrirCerrarSesion(Ljava/lang/String;)V", 0),
    Function1<String?, Unit> {
    /**
     * Arity 1 covers sesionId, and a null value is forwarded unchanged because nothing here checks
     * it.
     */
    override fun invoke(sesionId: String?) {
        (receiver as UsuariosViewModel).abrirCerrarSesion(sesionId)
    }
}
