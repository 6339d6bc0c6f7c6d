package com.gartadex.TiendaAppSaaS.core.imagen

/** Filtro de color aplicable a una imagen. */
enum class FiltroImagen(val etiqueta: String) {
    ORIGINAL("Original"),
    /** Saturación × 1,35 + contraste × 1,08 */
    VIVO("Vivo"),
    /** Saturación a 0 → escala de grises */
    BN("B/N"),
    /** Matriz clásica de sepia */
    SEPIA("Sepia"),
    /** Tinte cálido: sube rojo, baja azul, pequeño aumento de brillo */
    CALIDO("Cálido"),
    /** Tinte frío: sube azul, baja rojo */
    FRIO("Frío");

    /**
     * Matriz de color 4×5 del filtro. [ORIGINAL] devuelve identidad.
     */
    fun matrizBase(): FloatArray = when (this) {
        ORIGINAL -> identidad()
        VIVO -> concatenar(matrizSaturacion(1.35f), matrizContraste(1.08f))
        BN -> matrizSaturacion(0f)
        // Rows are R, G, B, A, each with four multipliers and an offset. Sepia rows add up above
        // 1, so white red gives 255×1.351 ≈ 344.
        SEPIA -> floatArrayOf(
            0.393f, 0.769f, 0.189f, 0f, 0f,
            0.349f, 0.686f, 0.168f, 0f, 0f,
            0.272f, 0.534f, 0.131f, 0f, 0f,
            0f,     0f,     0f,     1f, 0f,
        )
        // The fifth column is added after the multipliers: a red of 100 becomes 100×1.08+8 = 116.
        CALIDO -> floatArrayOf(
            1.08f, 0f,    0f,    0f, 8f,
            0f,    1.02f, 0f,    0f, 2f,
            0f,    0f,    0.92f, 0f, 0f,
            0f,    0f,    0f,    1f, 0f,
        )
        FRIO -> floatArrayOf(
            0.92f, 0f,    0f,    0f, 0f,
            0f,    1.02f, 0f,    0f, 2f,
            0f,    0f,    1.08f, 0f, 8f,
            0f,    0f,    0f,    1f, 0f,
        )
    }
}
