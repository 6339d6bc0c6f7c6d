package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppViewModel

// Confirma el código en el diálogo de desbloqueo.
internal class DesbloquearAction(private val vm: BloqueoAppViewModel) : () -> Unit {
    /**
     * Each call confirms once, so repeated taps call desbloquear repeatedly.
     */
    override fun invoke() = vm.desbloquear()
}
