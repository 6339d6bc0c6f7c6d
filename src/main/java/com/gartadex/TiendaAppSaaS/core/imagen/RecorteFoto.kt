package com.gartadex.TiendaAppSaaS.core.imagen

/**
 * Geometría normalizada (fracciones 0–1 de la imagen) de un recorte,
 * con soporte para rotaciones de 90°.
 */
data class RecorteFoto(
    val left: Float, val top: Float, val right: Float, val bottom: Float,
) {
    /**
     * These are negative if the edges are crossed, since nothing here keeps left ≤ right.
     */
    val ancho get() = right - left
    val alto get() = bottom - top

    /** Imagen rotada 90° horario: el rectángulo de vista gira coordenadas. */
    fun rotada90() = RecorteFoto(
        left = 1f - bottom, top = left, right = 1f - top, bottom = right,
    )

    /**
     * This is the inverse of rotada90: applying one after the other returns the same rectangle.
     */
    fun rotada270() = RecorteFoto(
        left = top, top = 1f - right, right = bottom, bottom = 1f - left,
    )

    companion object {
        val COMPLETA = RecorteFoto(0f, 0f, 1f, 1f)
        // Margen inicial del 10% en cada lado
        val INICIAL = RecorteFoto(0.1f, 0.1f, 0.9f, 0.9f)
    }
}
