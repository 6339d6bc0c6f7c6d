@file:JvmName("AritmeticaDecimalKt")

package com.gartadex.TiendaAppSaaS.core.util

/** Suma expresada como resta del opuesto. */
fun Decimal.mas(otro: Decimal): Decimal = this.minus(Decimal.ZERO.minus(otro))

/** Mayor de dos decimales (según el signo de `a - b`). */
fun maxDecimal(a: Decimal, b: Decimal): Decimal = if (a.minus(b).signum() >= 0) a else b

/** Menor de dos decimales (según el signo de `a - b`). */
fun minDecimal(a: Decimal, b: Decimal): Decimal = if (a.minus(b).signum() <= 0) a else b
