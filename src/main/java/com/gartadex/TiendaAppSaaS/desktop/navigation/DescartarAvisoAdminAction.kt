package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioServicioViewModel

// Descarta el aviso del admin sobre el horario de servicio.
internal class DescartarAvisoAdminAction(private val vm: HorarioServicioViewModel) : () -> Unit {
    /**
     * Forwards directly, so calling it with no notice shown still reaches vm.
     */
    override fun invoke() = vm.descartarAvisoAdmin()
}
