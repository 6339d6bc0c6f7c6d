package com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes

/** Estado de la descarga de imágenes. */
sealed interface EstadoDescargaImagenes {
    /** Todavía no hay una descarga activa. */
    data object Inactiva : EstadoDescargaImagenes
    /**
     * The preview shows progress as actual out of total, for example 42 of 168.
     */
    data class Descargando(val actual: Int, val total: Int) : EstadoDescargaImagenes
    data class Completada(val total: Int) : EstadoDescargaImagenes
    data object Fallida : EstadoDescargaImagenes
}
