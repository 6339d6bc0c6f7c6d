/*
 * Lets the view model's cerrarDetalle be passed wherever a no-argument () -> Unit callback is
 * expected.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

// Referencia a SupervisionTurnoViewModel.cerrarDetalle.
internal class CerrarDetalleAction(
    private val receiver: SupervisionTurnoViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.cerrarDetalle()
    }
}
