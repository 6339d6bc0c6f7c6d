package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback cerrarPanel. */
private class CerrarPanelRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "cerrarPanel", "cerrarPanel()V", 0),
    Function0<Unit> {
    /**
     * Every call reads the bound receiver again, so it always reaches the same viewModel instance.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).cerrarPanel()
    }
}
