@file:JvmName("CombosUiStateKt")

package com.gartadex.TiendaAppSaaS.feature.combo.ui

/** Cantidad como entero si no tiene decimales. */
fun formatoCantidad(v: Double): String =
    if (v % 1.0 == 0.0) v.toLong().toString() else v.toString().trimEnd('0').trimEnd('.')

/** Interpreta el texto como cantidad ("1", "0.5" o "0,5"); null si no es válido. */
fun cantidadDeTexto(texto: String): Double? {
    // "0,5" becomes "0.5".
    val limpio = texto.trim().replace(',', '.')
    // Signs, exponents, ".5" and "1." fail the pattern and return null.
    return if (limpio.matches(Regex("""\d+(\.\d+)?"""))) limpio.toDoubleOrNull() else null
}
