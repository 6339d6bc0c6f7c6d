package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

/** Escalas de salida, con su lado máximo y su etiqueta. */
internal enum class EscalaSalida(val maxLado: Int?, val etiqueta: String) {
    /**
     * A null maxLado sets no limit, so the size is kept.
     */
    ORIGINAL(null, "Original"),
    GRANDE(1024, "Grande"),
    MEDIA(768, "Media"),
    CHICA(512, "Chica"),
}
