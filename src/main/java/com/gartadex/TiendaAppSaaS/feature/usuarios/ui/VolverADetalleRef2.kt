package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback volverADetalle. */
private class VolverADetalleRef2(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "volverADetalle", "volverADetalle()V", 0),
    Function0<Unit> {
    /**
     * It has the same name and descriptor as VolverADetalleRef, so both adapters reach the same
     * volverADetalle method.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).volverADetalle()
    }
}
