package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

/** Referencia a actualizar() del ViewModel. */
private class ActualizarBuscadorAccion(private val receiver: BuscadorImagenesViewModel) : () -> Unit {
    /**
     * Each call reaches actualizar() on the one ViewModel held here.
     */
    override fun invoke() = receiver.actualizar()
}
