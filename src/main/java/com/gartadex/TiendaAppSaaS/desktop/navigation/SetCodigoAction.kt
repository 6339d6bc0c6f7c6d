package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppViewModel

// Actualiza el código tecleado en el diálogo de desbloqueo.
internal class SetCodigoAction(private val vm: BloqueoAppViewModel) : (String) -> Unit {
    /**
     * The string passes through unchanged, so empty or partial codes also reach vm.
     */
    override fun invoke(codigo: String) = vm.setCodigo(codigo)
}
