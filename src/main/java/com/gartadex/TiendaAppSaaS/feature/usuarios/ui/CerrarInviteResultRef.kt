package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Clase de referencia requerida por el compilador para adaptar la callback cerrarInviteResult. */
private class CerrarInviteResultRef(viewModel: UsuariosViewModel) :
    FunctionReferenceImpl(0, viewModel, UsuariosViewModel::class.java, "cerrarInviteResult", "cerrarInviteResult()V", 0),
    Function0<Unit> {
    /**
     * If cerrarInviteResult is renamed or changed, the "cerrarInviteResult()V" string must change
     * to match.
     */
    override fun invoke() {
        (receiver as UsuariosViewModel).cerrarInviteResult()
    }
}
