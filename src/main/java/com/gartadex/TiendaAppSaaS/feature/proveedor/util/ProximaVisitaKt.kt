package com.gartadex.TiendaAppSaaS.feature.proveedor.util

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.number
import kotlinx.datetime.plus

/** Calcula la próxima visita a partir de la frecuencia y sus días; null si no hay días. */
fun calcularProximaVisita(
    frecuencia: String?,
    diasVisita: List<Int>?,
    hoy: LocalDate,
): ProximaVisita? {
    // Duplicates collapse. A null or empty list gives no visit.
    val dias = diasVisita?.toSet().orEmpty()
    if (dias.isEmpty()) return null
    val proxima = when {
        // Only SEMANAL, in any case, uses weekdays. Any other value, null included, is read as
        // days of the month. Out-of-range values are dropped, and if none remain the result is
        // null.
        frecuencia.equals("SEMANAL", ignoreCase = true) ->
            proximaPorDiaSemana(hoy, dias.filter { it in 1..7 })
        else -> proximaPorDiaMes(hoy, dias.filter { it in 1..31 })
    } ?: return null
    val diasHasta = hoy.daysUntil(proxima)
    val label = when (diasHasta) {
        0 -> "Hoy"
        1 -> "Mañana"
        else -> "En $diasHasta días"
    }
    return ProximaVisita(diasHasta, label, esHoy = diasHasta == 0, esPronto = diasHasta <= 1)
}

/** Próxima fecha cuyo día de la semana (ISO 1..7) coincide con alguno de [diasSemana]. */
fun proximaPorDiaSemana(hoy: LocalDate, diasSemana: Collection<Int>): LocalDate? {
    if (diasSemana.isEmpty()) return null
    val hoyDow = hoy.dayOfWeek.isoDayNumber
    // Kotlin % keeps the dividend's sign, so 7 is added. For example, on Friday (5) with day 1:
    // ((1-5)%7+7)%7 = 3, and today itself gives 0.
    val menorDelta = diasSemana.minOf { ((it - hoyDow) % 7 + 7) % 7 }
    return hoy.plus(DatePeriod(days = menorDelta))
}

/** Próxima fecha cuyo día del mes coincide con alguno de [diasMes] (ajustando al fin de mes). */
fun proximaPorDiaMes(hoy: LocalDate, diasMes: Collection<Int>): LocalDate? {
    if (diasMes.isEmpty()) return null
    val visitas = diasMes.toSet()
    // Primer dia programado entre hoy y el fin del mes actual.
    var d = hoy.day
    val ultimoMesActual = diasDelMes(hoy)
    while (d <= ultimoMesActual) {
        if (visitas.contains(d)) return LocalDate(hoy.year, hoy.month.number, d)
        d++
    }
    // Si no cae en lo que queda del mes, el primer dia programado del mes siguiente.
    val siguiente = hoy.plus(DatePeriod(months = 1))
    // Days past the next month's length are skipped. From January 31 with only day 30, there is no
    // February 30, so the result is null.
    return visitas.sorted().firstNotNullOfOrNull { dia ->
        if (dia <= diasDelMes(siguiente)) LocalDate(siguiente.year, siguiente.month.number, dia) else null
    }
}

/** Cantidad de dias del mes de [fecha]. */
fun diasDelMes(fecha: LocalDate): Int {
    val primero = LocalDate(fecha.year, fecha.month.number, 1)
    // Example: February 2024 runs from Feb 1 to Mar 1, giving 29.
    return primero.daysUntil(primero.plus(DatePeriod(months = 1)))
}
