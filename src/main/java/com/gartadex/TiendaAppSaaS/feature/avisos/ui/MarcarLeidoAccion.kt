/*
 * No-argument callback that, when invoked, passes its stored Aviso to
 * AvisosAcciones.onMarcarLeido.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

internal class MarcarLeidoAccion(
    private val acciones: AvisosAcciones,
    private val aviso: Aviso,
) : () -> Unit {
    override fun invoke() {
        acciones.onMarcarLeido(aviso)
    }
}
