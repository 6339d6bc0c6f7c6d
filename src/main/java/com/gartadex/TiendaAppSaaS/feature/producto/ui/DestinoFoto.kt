package com.gartadex.TiendaAppSaaS.feature.producto.ui

/** Destino de una foto: la principal o la galería (nueva o reemplazo). */
sealed interface DestinoFoto {
    data object Principal : DestinoFoto
    /**
     * orden is nullable, so a new gallery photo may carry no position.
     */
    data class NuevaGaleria(val orden: Int?) : DestinoFoto
    data class ReemplazarGaleria(val imagenId: Long) : DestinoFoto
}
