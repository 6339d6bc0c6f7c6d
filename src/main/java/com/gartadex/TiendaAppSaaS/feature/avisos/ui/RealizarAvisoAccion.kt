package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

/**
 * `onClick` del botón "Realizar" de un aviso: `acciones.onRealizar(aviso)`.
 */
internal class RealizarAvisoAccion(
    private val acciones: AvisosAcciones,
    private val aviso: Aviso,
) : () -> Unit {
    /**
     * Each click passes the same aviso that was fixed at construction time.
     */
    override fun invoke() {
        acciones.onRealizar(aviso)
    }
}
