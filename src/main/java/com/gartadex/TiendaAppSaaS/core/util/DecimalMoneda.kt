package com.gartadex.TiendaAppSaaS.core.util

/** Cero decimal con nombre propio, como lo importan las tarjetas fiscales. */
val DECIMAL_CERO: Decimal = Decimal.ZERO

/** Monto con el símbolo de quetzal. */
fun Decimal.formatoMoneda(): String = formatCurrencyWithSymbol()

/** Suma de dos montos. */
fun mas(a: Decimal, b: Decimal): Decimal = a.mas(b)
