package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Pasa el texto del Input a [Decimal] exacto, o `null` si no es una
 * coordenada válida. Preserva el texto tal cual se escribe (sin redondear por double).
 */
private fun String.aDecimal(): Decimal? {
    val t = trim()
    return if (t.matches(COORDENADA)) Decimal(t) else null
}

/**
 * Valida una coordenada: `null` si el texto está en blanco o es válido; si no es un número en rango
 * devuelve el mensaje de error.
 */
fun coordenadaError(texto: String, limite: Int, nombre: String): String? {
    val t = texto.trim()
    // Blank means no coordinate, not an error.
    if (t.isEmpty()) return null
    val v = if (t.matches(COORDENADA)) t.toDoubleOrNull() else null
    return when {
        v == null -> "$nombre no válida"
        // Bounds are inclusive: with limite 90, "90" passes and "90.0001" fails.
        v < -limite || v > limite -> "$nombre fuera de rango (-$limite a $limite)"
        else -> null
    }
}

/** Forma de una coordenada válida: entero o decimal (no `.` al inicio ni punto suelto). */
private val COORDENADA = Regex("""-?\d+(\.\d+)?""")
