package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppViewModel

// Alterna el modo del diálogo de desbloqueo.
internal class AlternarModoAction(private val vm: BloqueoAppViewModel) : () -> Unit {
    /**
     * Each invocation forwards one alternarModo call; nothing is debounced here.
     */
    override fun invoke() = vm.alternarModo()
}
