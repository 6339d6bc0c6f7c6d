package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Dimensionado del logo en función de su relación de aspecto.
 *
 * Reglas:
 *  - Cuadrado / apaisado suave (aspecto 1:1 – 1:1.25) → 55% del ancho útil
 *  - Banner horizontal pesado (aspecto ≥ 2.5:1)        → 90% del ancho útil
 *  - Entre ambos extremos interpola linealmente
 */
object LogoSizing {
    private const val CUADRADO = 0.55f   // fracción de ancho para logos cuadrados
    private const val BANNER   = 0.90f   // fracción de ancho para banners muy anchos

    fun widthFraction(aspect: Float): Float {
        // Tall logos (aspect below 1) are sized like square ones, at 55%.
        val a = aspect.coerceAtLeast(1f)
        // Example: aspect 1.875 is halfway, giving 0.55 + 0.5 × 0.35 = 0.725.
        return when {
            a <= 1.25f -> CUADRADO
            a >= 2.5f  -> BANNER
            else -> CUADRADO + ((a - 1.25f) / (2.5f - 1.25f)) * (BANNER - CUADRADO)
        }
    }

    /** Ancho destino en píxeles para un logo dentro de un área de [anchoDisponible] px. */
    fun targetWidth(bitmapW: Int, bitmapH: Int, anchoDisponible: Int): Int {
        // Height is clamped to 1 so a zero-height bitmap does not divide by zero.
        val aspect = bitmapW.toFloat() / bitmapH.coerceAtLeast(1)
        return (anchoDisponible * widthFraction(aspect)).toInt().coerceIn(1, anchoDisponible)
    }
}
