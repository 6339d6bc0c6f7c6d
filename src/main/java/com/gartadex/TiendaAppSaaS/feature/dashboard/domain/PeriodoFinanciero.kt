package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.plus

/**
 * Periodo seleccionado por la persona usuaria en el panel financiero.
 *
 * [ancla] ubica el periodo: el día elegido para [RangoFecha.HOY]
 * | cualquier día de la semana para [RangoFecha.SEMANA] | cualquier día del mes para
 * [RangoFecha.MES] | cualquier día del año para [RangoFecha.ANIO]. La clase deriva
 * el `[inicio, fin]` calendario desde el ancla, lo que permite navegar periodos
 * anteriores (mes/semana/año pasados) sin cambiar el rango de granularidad.
 */
data class PeriodoFinanciero(
    val rango: RangoFecha,
    val ancla: LocalDate
) {
    /** Primer día del periodo. */
    val inicio: LocalDate
        get() = when (rango) {
            RangoFecha.HOY -> ancla
            // Semana ISO empieza el lunes (DayOfWeek.MONDAY.ordinal = 0).
            RangoFecha.SEMANA -> ancla.minus(ancla.dayOfWeek.ordinal, DateTimeUnit.DAY)
            // MES starts on day 1, so `desplazar` always moves from the first of the month.
            RangoFecha.MES -> LocalDate(ancla.year, ancla.month.number, 1)
            RangoFecha.ANIO -> LocalDate(ancla.year, 1, 1)
        }

    /** Último día del periodo. */
    val fin: LocalDate
        get() = when (rango) {
            RangoFecha.HOY -> inicio
            RangoFecha.SEMANA -> inicio.plus(6, DateTimeUnit.DAY)
            // Day 1 of the next month minus one day gives the real month end, 28 to 31 depending
            // on the month.
            RangoFecha.MES -> inicio.plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY)
            RangoFecha.ANIO -> LocalDate(ancla.year, 12, 31)
        }

    /** Granularidad natural para agrupar la serie de ingresos en la gráfica. */
    val granularidad: GranularidadSerie
        get() = when (rango) {
            RangoFecha.HOY -> GranularidadSerie.HORA
            RangoFecha.ANIO -> GranularidadSerie.MES
            RangoFecha.SEMANA, RangoFecha.MES -> GranularidadSerie.DIA
        }

    /**
     * El periodo renderizado no debe exceder hoy. Devuelve el fin recortado al
     * [hoy] dado, para que periodos en curso muestren actividad solo hasta la
     * fecha actual.
     */
    fun hasta(hoy: LocalDate): LocalDate = if (fin <= hoy) fin else hoy

    /**
     * Devuelve un periodo desplazado [cantidad] unidades hacia atrás (negativo)
     * o adelante (positivo), siempre preservando el [rango] actual.
     *
     * Convención para la navegación con flechas en la UI:
     * - Periodo-HOY desplazado -1 → un día antes.
     * - Periodo-SEMANA desplazado -1 → la semana ISO previa.
     * - Periodo-MES desplazado -1 → un mes exacto antes (trunca al día 1).
     * - Periodo-AÑO desplazado -1 → un año antes.
     */
    fun desplazar(cantidad: Int): PeriodoFinanciero {
        val nuevaAncla = when (rango) {
            RangoFecha.HOY -> ancla.plus(cantidad, DateTimeUnit.DAY)
            // Moving from Monday keeps the new anchor on a Monday; cantidad -1 moves 7 days back.
            RangoFecha.SEMANA -> inicio.plus(cantidad * 7, DateTimeUnit.DAY)
            // Moving from day 1 instead of the anchor avoids month-end clamping: adding one month
            // to day 31 lands on a shorter month's last day.
            RangoFecha.MES -> inicio.plus(cantidad, DateTimeUnit.MONTH)
            // Moving from January 1 keeps a February 29 anchor from clamping in a non-leap year.
            RangoFecha.ANIO -> inicio.plus(cantidad, DateTimeUnit.YEAR)
        }
        return copy(ancla = nuevaAncla)
    }

    /** Azúcar para [desplazar] (-1). */
    fun anterior(): PeriodoFinanciero = desplazar(-1)
}
