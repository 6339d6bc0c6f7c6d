package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

// ─── Constantes ───────────────────────────────────────────────────────────────

/** Tipos de línea ofrecidos al usuario. */
val TIPOS_LINEA_FORM = listOf(
    "REGULAR",
    "BONIFICACION_MISMO_PRODUCTO",
    "BONIFICACION_CRUZADA",
    "BONIFICACION_GRUPAL",
    "REGALO",
    "OFERTA",
    "MUESTRA",
    "CANJE",
    "OTRO",
)

/** Tipos de línea sin costo. */
val TIPOS_SIN_COSTO = setOf("REGALO", "MUESTRA")

/**
 * BONIFICACION_GRUPAL is in neither this set nor TIPOS_SIN_COSTO.
 */
internal val TIPOS_CON_COSTO = setOf(
    "REGULAR", "OFERTA", "CANJE", "OTRO",
    "BONIFICACION_MISMO_PRODUCTO", "BONIFICACION_CRUZADA",
)

/** chipLabel = tipo.replace("_"," ").lowercase().replaceFirstChar(...) */
fun tipoLineaChipLabel(v: String): String = when (v) {
    "REGULAR"                   -> "Regular"
    "BONIFICACION_MISMO_PRODUCTO" -> "Bonif. mismo"
    "BONIFICACION_CRUZADA"      -> "Bonif. cruzada"
    "BONIFICACION_GRUPAL"       -> "Bonif. grupal"
    "REGALO"                    -> "Regalo"
    "MUESTRA"                   -> "Muestra"
    "OFERTA"                    -> "Oferta"
    "CANJE"                     -> "Canje"
    "OTRO"                      -> "Otro"
    else -> v.replace("_", " ").lowercase().replaceFirstChar { it.uppercase() }
}

// ─── Parseo comun ────────────────────────────────────────────────────────────

/** Convierte el texto en un Double finito; devuelve null si el texto no es un numero valido. */
internal fun numeroOrNull(texto: String): Double? =
    texto.trim().toDoubleOrNull()?.takeIf { it.isFinite() }

/** Convierte el texto en un [Decimal]; null si esta vacio o es invalido. */
internal fun decimalOrNull(texto: String): Decimal? = texto.trim().takeIf { it.isNotEmpty() }?.let {
    // Any exception from the Decimal constructor becomes null.
    runCatching { Decimal(it) }.getOrNull()
}

/** Filtra el texto para conservar solo digitos y un punto, y limita los decimales. */
internal fun String.soloDecimal(maxDecimales: Int): String {
    // Minus signs, commas and spaces are stripped, so "-1,5" becomes "15".
    val limpio = filter { it.isDigit() || it == '.' }
    val punto = limpio.indexOf('.')
    if (punto == -1) return limpio
    val entero = limpio.substring(0, punto)
    // Later dots are dropped and their digits join the fraction before truncation, so "12.3.45"
    // with 2 decimals gives "12.34".
    val fraccion = limpio.substring(punto + 1).replace(".", "").take(maxDecimales)
    // The dot is kept even with an empty side, so "12." and ".5" survive while typing. With
    // maxDecimales 0 the result still ends in a dot.
    return "$entero.$fraccion"
}

/** Representa un [Decimal] sin ceros finales innecesarios. */
internal fun Decimal.textoCorto(): String =
    toString().let { if (it.contains('.')) it.trimEnd('0').trimEnd('.') else it }
