@file:JvmName("InicioAlertasViewModelKt")

package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol

import java.util.Locale

import kotlinx.datetime.LocalDate

val RANGOS_INICIO: List<RangoFecha> = listOf(RangoFecha.HOY, RangoFecha.SEMANA, RangoFecha.MES)

/**
 * Must keep twelve entries in calendar order, because corta() indexes it by month ordinal.
 */
internal val MESES_CORTOS = listOf("ene", "feb", "mar", "abr", "may", "jun", "jul", "ago", "sep", "oct", "nov", "dic")

/** La etiqueta del rango con la primera letra en minúscula, para usarla dentro de una frase. */
val RangoFecha.frase: String
    get() = label.replaceFirstChar { it.lowercase(Locale.ROOT) }

/** Decimal -> Double aproximado, sólo para ordenar; 0.0 si no se puede leer. */
internal fun Decimal.aproximado(): Double = toString().toDoubleOrNull() ?: 0.0

/**
 * Rounds to two decimals, then drops trailing zeros and the dot: 2.50 gives "2.5" and 3.00 gives
 * "3".
 */
internal fun Decimal.cantidad(): String = toFixed(2).trimEnd('0').trimEnd('.')

internal fun Decimal?.pct(): String = this?.let { "${it.toFixed(0)}%" } ?: "-"

internal fun Decimal?.moneda(): String = this?.formatCurrencyWithSymbol() ?: "-"

/**
 * Only exactly 1 is singular; 0 reads "0 ventas".
 */
internal fun Int.ventas(): String = if (this == 1) "1 venta" else "$this ventas"

internal fun LocalDate.corta(): String = "$day ${MESES_CORTOS[month.ordinal]}"
