package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback cancelarCerrarSesion. */
private class CancelarCerrarSesionRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "cancelarCerrarSesion", "cancelarCerrarSesion()V", 0),
    Function0<Unit> {
    /**
     * This adapter matches ConfirmarCerrarSesionRef in receiver and arguments, and only the method
     * name differs.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).cancelarCerrarSesion()
    }
}
