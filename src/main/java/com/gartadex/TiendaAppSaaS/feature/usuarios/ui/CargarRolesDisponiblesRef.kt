package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback cargarRolesDisponibles. */
private class CargarRolesDisponiblesRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "cargarRolesDisponibles", "cargarRolesDisponibles()V", 0),
    Function0<Unit> {
    /**
     * Roles load only when this is invoked, and creating the adapter triggers nothing by itself.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).cargarRolesDisponibles()
    }
}
