package com.gartadex.TiendaAppSaaS.core.imagen

/**
 * Construye una matriz de color 4x5 a partir de la matriz base del filtro,
 * ajustada con saturación, contraste y brillo expresados en porcentaje.
 */
fun construirMatrizColor(
    filtro: FiltroImagen,
    brillo: Float,
    contraste: Float,
    saturacion: Float,
): FloatArray {
    var m = filtro.matrizBase()
    // Cada matriz concatenada se aplica después de la anterior:
    // filtro -> saturación -> contraste -> brillo.
    if (saturacion != 0f) m = concatenar(m, matrizSaturacion(1f + saturacion / 100f))
    if (contraste != 0f) {
        // Contrast is damped: ±100% gives a scale of 1.6 or 0.4.
        val escala = 1f + (contraste / 100f) * 0.6f
        m = concatenar(m, matrizContraste(escala))
    }
    if (brillo != 0f) {
        // Brillo: traslación uniforme en RGB (hasta ±120 a ±100%).
        val t = (brillo / 100f) * 120f
        val traslacion = FloatArray(20).apply {
            this[0] = 1f; this[6] = 1f; this[12] = 1f; this[18] = 1f
            this[4] = t; this[9] = t; this[14] = t
        }
        m = concatenar(m, traslacion)
    }
    return m
}

private fun identidad() = FloatArray(20).apply { this[0] = 1f; this[6] = 1f; this[12] = 1f; this[18] = 1f }

private fun matrizSaturacion(s: Float): FloatArray {
    // Saturation −100% gives s = 0, which turns every channel into this weighted gray. s = 1 is
    // the identity.
    val r = 0.213f; val g = 0.715f; val b = 0.072f
    return floatArrayOf(
        r + s * (1 - r), g - s * g, b - s * b, 0f, 0f,
        r - s * r, g + s * (1 - g), b - s * b, 0f, 0f,
        r - s * r, g - s * g, b + s * (1 - b), 0f, 0f,
        0f, 0f, 0f, 1f, 0f,
    )
}

private fun matrizContraste(c: Float): FloatArray {
    // This offset keeps mid-gray fixed: 128·c + 128·(1 − c) = 128.
    val t = 128f * (1f - c)
    return floatArrayOf(
        c, 0f, 0f, 0f, t,
        0f, c, 0f, 0f, t,
        0f, 0f, c, 0f, t,
        0f, 0f, 0f, 1f, 0f,
    )
}

/**
 * The fifth row is implicitly (0, 0, 0, 0, 1), so izquierda's offset column passes through
 * derecha's color terms before derecha's own offset is added. The result applies izquierda first.
 */
private fun concatenar(izquierda: FloatArray, derecha: FloatArray): FloatArray {
    val out = FloatArray(20)
    for (i in 0 until 4) {
        for (j in 0 until 5) {
            var v = 0f
            for (k in 0 until 4) v += derecha[i * 5 + k] * izquierda[k * 5 + j]
            if (j == 4) v += derecha[i * 5 + 4]
            out[i * 5 + j] = v
        }
    }
    return out
}
