/*
 * No-argument callback that holds one Aviso, and each invocation forwards that same aviso to
 * AvisosAcciones.onPedirEliminar.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

internal class PedirEliminarAvisoAccion(
    private val acciones: AvisosAcciones,
    private val aviso: Aviso,
) : () -> Unit {
    override fun invoke() {
        acciones.onPedirEliminar(aviso)
    }
}
