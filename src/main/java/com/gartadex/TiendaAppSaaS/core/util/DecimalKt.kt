@file:JvmName("DecimalKt")

package com.gartadex.TiendaAppSaaS.core.util

/** Formatea con símbolo de moneda, separador de miles ',' y dos decimales */
fun Decimal.formatCurrencyWithSymbol(symbol: String = "Q"): String {
    val fixed = toFixed()
    val whole = fixed.substringBefore('.').removePrefix("-")
    // Grouping runs on reversed digits: -1234567.5 becomes "Q -1,234,567.50", with the sign after
    // the symbol.
    val grouped = whole.reversed().chunked(3).joinToString(",").reversed()
    return symbol + " " + (if (fixed.startsWith('-')) "-" else "") + grouped + "." + fixed.substringAfter('.')
}

/** Igual que [Decimal.formatCurrencyWithSymbol], con el monto como argumento. */
@JvmName("formatCurrencyWithSymbolDe")
fun formatCurrencyWithSymbol(valor: Decimal, symbol: String = "Q"): String = valor.formatCurrencyWithSymbol(symbol)
