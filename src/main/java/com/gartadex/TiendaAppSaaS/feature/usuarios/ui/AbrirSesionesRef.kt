package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback abrirSesiones. */
private class AbrirSesionesRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "abrirSesiones", "abrirSesiones()V", 0),
    Function0<Unit> {
    /**
     * Because the receiver is bound, the viewModel stays reachable for as long as this callback is
     * held.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).abrirSesiones()
    }
}
