package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback abrirNotificaciones. */
private class AbrirNotificacionesRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "abrirNotificaciones", "abrirNotificaciones()V", 0),
    Function0<Unit> {
    /**
     * The "abrirNotificaciones()V" descriptor must describe a method with no arguments that
     * returns void, as declared here.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).abrirNotificaciones()
    }
}
