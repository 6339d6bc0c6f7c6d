package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback volverADetalle. */
private class VolverADetalleRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "volverADetalle", "volverADetalle()V", 0),
    Function0<Unit> {
    /**
     * The receiver is the viewModel passed to the constructor, so this cast always succeeds and no
     * arguments are passed.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).volverADetalle()
    }
}
