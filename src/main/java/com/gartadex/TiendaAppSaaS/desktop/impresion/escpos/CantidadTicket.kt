package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs

object CantidadTicket {

    /**
     * Convierte un BigDecimal de cantidad a fracción legible.
     * Ej: 0.5 → "1/2", 1.5 → "1 1/2", 2 → "2"
     */
    fun fraccion(bd: BigDecimal): String {
        // Compared as Double within 0.001, so 0.333 and 0.3333 both print as "1/3".
        val d = bd.toDouble()
        return when {
            near(d, 0.5)                   -> "1/2"
            near(d, 0.25)                  -> "1/4"
            near(d, 0.75)                  -> "3/4"
            near(d, 1.0 / 3.0)             -> "1/3"
            near(d, 2.0 / 3.0)             -> "2/3"
            near(d, 1.5)                   -> "1 1/2"
            near(d, 1.25)                  -> "1 1/4"
            near(d, 1.75)                  -> "1 3/4"
            else -> bd.stripTrailingZeros().toPlainString()
        }
    }

    /**
     * Devuelve la mejor representación de "cantidad" para una columna de [ancho] caracteres.
     * Prioridad: fracción → decimal → decimal redondeado.
     */
    fun columna(bd: BigDecimal, ancho: Int): String {
        val frac = fraccion(bd)
        // A fraction that fits wins; otherwise the plain decimal is tried, e.g. 2.500 → "2.5".
        if (frac.length <= ancho) return frac
        val dec = bd.stripTrailingZeros().toPlainString()
        if (dec.length <= ancho) return dec
        // Decimal muy largo: reducir la escala hasta que quepa en la columna
        for (escala in (bd.scale() - 1) downTo 0) {
            // Rounds HALF_UP at each lower scale: 1.23456 in width 4 gives "1.23".
            val redondeado = bd.setScale(escala, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString()
            if (redondeado.length <= ancho) return redondeado
        }
        // If even scale 0 is too wide, the full decimal is returned without clipping.
        return dec
    }

    private fun near(a: Double, b: Double) = abs(a - b) < 0.001
}
