package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback refresh. */
private class RefreshRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "refresh", "refresh()V", 0),
    Function0<Unit> {
    /**
     * The arity 0 given to the superclass must match Function0 and the empty parameter list.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).refresh()
    }
}
