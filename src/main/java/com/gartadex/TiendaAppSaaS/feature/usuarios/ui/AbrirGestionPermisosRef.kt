package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback abrirGestionPermisos. */
private class AbrirGestionPermisosRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "abrirGestionPermisos", "abrirGestionPermisos()V", 0),
    Function0<Unit> {
    /**
     * Equality with other function references depends on this name, this descriptor and the bound
     * viewModel.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).abrirGestionPermisos()
    }
}
