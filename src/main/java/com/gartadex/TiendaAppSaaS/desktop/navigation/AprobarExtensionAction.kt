package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioServicioViewModel

// Aprueba la extensión del horario de servicio.
internal class AprobarExtensionAction(private val vm: HorarioServicioViewModel) : () -> Unit {
    /**
     * Forwards with no check on whether an extension is pending.
     */
    override fun invoke() = vm.aprobarExtension()
}
