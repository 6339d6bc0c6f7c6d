@file:JvmName("CantidadFraccionKt")

package com.gartadex.TiendaAppSaaS.core.util

import kotlin.math.roundToInt

/**
 * Muestra la parte decimal como fracción simple (mitades, tercios, cuartos u octavos)
 * cuando se aproxima a una con tolerancia 0,005; si no, devuelve el decimal sin ceros
 * finales.
 */
fun Decimal.formatCantidadFraccion(): String {
    if (signum() == 0) return "0"
    val texto = toString()
    val signo = if (texto.startsWith('-')) "-" else ""
    val abs = texto.removePrefix("-")
    val base = abs.substringBefore('.')
    val dec = abs.substringAfter('.', "").trimEnd('0')
    if (dec.isEmpty()) return signo + base
    // Only the trimmed fractional digits are tested; the sign and integer part are added back
    // afterwards.
    val decDouble = "0.$dec".toDouble()
    for (den in intArrayOf(2, 3, 4, 8)) {
        val u = decDouble * den
        val num = u.roundToInt()
        // num must lie strictly between 0 and den. For 0.3333 with thirds, u = 0.9999 and num = 1,
        // so the result is "1/3".
        if (num in 1 until den && kotlin.math.abs(decDouble - num.toDouble() / den) <= 0.005) {
            return if (base == "0") "$signo$num/$den" else "$signo$base $num/$den"
        }
    }
    return signo + base + '.' + dec
}
