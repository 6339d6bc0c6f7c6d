/*
 * Forwards each invocation to the service-hours view model's extension request, as a no-argument
 * callback.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioServicioViewModel

// Solicita ampliar el horario de servicio.
internal class SolicitarExtensionAction(private val vm: HorarioServicioViewModel) : () -> Unit {
    override fun invoke() = vm.solicitarExtension()
}
