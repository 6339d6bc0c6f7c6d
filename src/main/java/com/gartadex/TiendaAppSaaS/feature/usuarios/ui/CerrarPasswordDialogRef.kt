package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback cerrarPasswordDialog. */
private class CerrarPasswordDialogRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "cerrarPasswordDialog", "cerrarPasswordDialog()V", 0),
    Function0<Unit> {
    /**
     * This adapter holds no state of its own, and closing the dialog happens entirely in the
     * viewModel.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).cerrarPasswordDialog()
    }
}
