@file:JvmName("DecimalAproximadoKt")

package com.gartadex.TiendaAppSaaS.core.util

/**
 * Values too large for Double become infinite and yield null.
 */
private fun Decimal.aDouble(): Double? = toString().toDoubleOrNull()?.takeIf { it.isFinite() }

/**
 * toString may produce exponent form such as 1.0E10, which the Decimal parser accepts. The result
 * is then rounded half-up.
 */
private fun Double.aDecimal(decimales: Int): Decimal? =
    if (isFinite()) Decimal(Decimal(toString()).toFixed(decimales)) else null

/** Multiplica por aproximación con Double y redondea a `decimales`; null si el resultado no es finito. */
fun Decimal.aproxPor(otro: Decimal, decimales: Int = 2): Decimal? {
    val a = aDouble() ?: return null
    val b = otro.aDouble() ?: return null
    return (a * b).aDecimal(decimales)
}

/** Divide por aproximación con Double y redondea a `decimales`; null si el divisor es cero o el resultado no es finito. */
fun Decimal.aproxEntre(otro: Decimal, decimales: Int = 2): Decimal? {
    // A divisor that underflows to 0.0 still yields null through isFinite.
    if (otro.signum() == 0) return null
    val a = aDouble() ?: return null
    val b = otro.aDouble() ?: return null
    return (a / b).aDecimal(decimales)
}
