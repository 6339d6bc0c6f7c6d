package com.gartadex.TiendaAppSaaS.core.util

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.number

/** Rangos de fecha predefinidos. */
enum class RangoFecha(val label: String) {
    HOY("Hoy"),
    SEMANA("Esta semana"),
    MES("Este mes"),
    ANIO("Este año");

    /**
     * Devuelve el par (desde, hasta) como fechas `yyyy-MM-dd`, ancladas al día de hoy
     * en la zona horaria de la empresa.
     */
    fun fechas(hoy: LocalDate = hoyEmpresa()): Pair<String, String> {
        val desde = when (this) {
            HOY -> hoy
            // DayOfWeek ordinal is 0 for Monday, so on Sunday this steps back six days.
            SEMANA -> hoy.minus(hoy.dayOfWeek.ordinal, DateTimeUnit.DAY) // lunes de la semana
            MES -> LocalDate(hoy.year, hoy.month.number, 1)
            ANIO -> LocalDate(hoy.year, 1, 1)
        }
        // Both dates are yyyy-MM-dd, and hasta is always today rather than the end of the period.
        return desde.toString() to hoy.toString()
    }
}
