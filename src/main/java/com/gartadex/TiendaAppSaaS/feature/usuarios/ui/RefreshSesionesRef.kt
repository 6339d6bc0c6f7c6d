package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback refreshSesiones. */
private class RefreshSesionesRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "refreshSesiones", "refreshSesiones()V", 0),
    Function0<Unit> {
    /**
     * Unlike RefreshRef, this adapter calls refreshSesiones, a different method on the same
     * viewModel.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).refreshSesiones()
    }
}
