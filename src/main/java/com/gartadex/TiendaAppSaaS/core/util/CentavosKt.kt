@file:JvmName("CentavosKt")

package com.gartadex.TiendaAppSaaS.core.util

/** [Decimal] → centavos enteros (`1.50` → `150`); los decimales después del segundo se descartan. */
fun Decimal.aCentavos(): Long {
    val texto = toString()
    val negativo = texto.startsWith("-")
    val limpio = texto.removePrefix("-")
    val entero = limpio.substringBefore('.')
    // Extra digits are cut off, not rounded: 1.239 gives "23", and 1.5 is padded to "50".
    val fraccion = limpio.substringAfter('.', "").padEnd(2, '0').take(2)
    // Joining the digits gives the cents: "1" + "50" → 150.
    val centavos = (entero + fraccion).toLong()
    return if (negativo) -centavos else centavos
}

/** Centavos enteros → [Decimal] (`150` → `1.50`). */
fun centavosADecimal(centavos: Long): Decimal {
    val negativo = centavos < 0L
    val abs = if (negativo) -centavos else centavos
    // 5 cents becomes "0.05", because padStart keeps two digits.
    val texto = "${abs / 100}.${(abs % 100).toString().padStart(2, '0')}"
    return Decimal(if (negativo) "-$texto" else texto)
}

/** Formato de plata con miles separados por coma y dos decimales (`-123456` → `-1,234.56`). */
fun formatoCentavos(centavos: Long): String {
    val abs = kotlin.math.abs(centavos)
    // Reversing, grouping by three and reversing back places the commas from the right: 1234567 →
    // "1,234,567".
    val parteEntera = (abs / 100L).toString().reversed().chunked(3).joinToString(",").reversed()
    val centavosTxt = (abs % 100L).toInt().toString().padStart(2, '0')
    val signo = if (centavos < 0) "-" else ""
    return "$signo$parteEntera.$centavosTxt"
}
