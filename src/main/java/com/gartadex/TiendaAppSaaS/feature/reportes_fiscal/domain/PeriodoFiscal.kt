package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.plus

/**
 * Ventana de tiempo que la vista Fiscal inspecciona. Hoy/Semana/Mes/A\u00f1o con navegaci\u00f3n
 * anterior/siguiente. Modelo de solo rango + ancla; el c\u00e1lculo del per\u00edodo es puro y de kotlinx-datetime.
 *
 * "hoy" llega INYECTADO: este modelo nunca lee el reloj.
 */
data class PeriodoFiscal(
    val rango: RangoFecha,
    val ancla: LocalDate,
) {
    /** Primer d\u00eda del per\u00edodo. */
    val inicio: LocalDate
        get() = when (rango) {
            RangoFecha.HOY -> ancla
            // Monday has ordinal 0, so weeks start on Monday: a Thursday (ordinal 3) steps back 3
            // days.
            RangoFecha.SEMANA -> ancla.minus(ancla.dayOfWeek.ordinal, DateTimeUnit.DAY) // ISO lunes=0
            RangoFecha.MES -> LocalDate(ancla.year, ancla.month.number, 1)
            RangoFecha.ANIO -> LocalDate(ancla.year, 1, 1)
        }

    /** Fecha natural del per\u00edodo tal cual cierra el calendario (sin recortar por el presente). */
    val finReal: LocalDate
        get() = when (rango) {
            RangoFecha.HOY -> ancla
            RangoFecha.SEMANA -> inicio.plus(6, DateTimeUnit.DAY)
            // Starting from day 1 avoids month-length clamping: February 2024 gives 1 March minus
            // one day, which is 29 February.
            RangoFecha.MES -> inicio.plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY)
            RangoFecha.ANIO -> LocalDate(ancla.year, 12, 31)
        }

    /**
     * Fin efectivo: NUNCA posterior a [hoy]. Para per\u00edodos cerrados coincide con el calendario.
     */
    fun fin(hoy: LocalDate): LocalDate = minOf(finReal, hoy)

    /** Etiqueta legible del per\u00edodo; "hoy" llega inyectado. */
    fun etiqueta(hoy: LocalDate): String = when (rango) {
        RangoFecha.HOY -> when (ancla) {
            hoy -> "Hoy"
            // Only the day right before hoy reads as "Ayer"; any other day shows weekday, day and
            // short month.
            hoy.minus(1, DateTimeUnit.DAY) -> "Ayer"
            else -> "${DIAS_CORTOS[ancla.dayOfWeek.ordinal]} ${ancla.day} ${mesCorto(ancla)}"
        }
        RangoFecha.SEMANA -> if (esActual(hoy)) "Esta semana" else etiquetaSemana(inicio, finReal)
        RangoFecha.MES -> nombreMes(inicio)
        RangoFecha.ANIO -> inicio.year.toString()
    }

    /** Inicio y fin efectivo del per\u00edodo en ISO-8601. */
    fun fechas(hoy: LocalDate): Pair<String, String> = inicio.toString() to fin(hoy).toString()

    /** Verdadero cuando el per\u00edodo es el que contiene a [hoy] ("Esta semana", "Hoy", etc.). */
    fun esActual(hoy: LocalDate): Boolean = inicio == actual(rango, hoy).inicio

    /** Verdadero cuando el per\u00edodo ya CERR\u00d3 del todo (su fin real es anterior a [hoy]). */
    fun esCerrado(hoy: LocalDate): Boolean = finReal < hoy

    /**
     * Per\u00edodo contiguo del mismo rango a [pasos] de distancia. Sin tope en el futuro.
     */
    fun desplazar(pasos: Int): PeriodoFiscal = copy(
        ancla = when (rango) {
            // Steps count from inicio, not ancla, so month steps never clamp a day 31, and the new
            // anchor is already the period start.
            RangoFecha.HOY -> inicio.plus(pasos, DateTimeUnit.DAY)
            RangoFecha.SEMANA -> inicio.plus(pasos * 7, DateTimeUnit.DAY)
            RangoFecha.MES -> inicio.plus(pasos, DateTimeUnit.MONTH)
            RangoFecha.ANIO -> inicio.plus(pasos, DateTimeUnit.YEAR)
        },
    )

    /** Verdadero mientras exista un per\u00edodo m\u00e1s reciente (el actual es el techo de la navegaci\u00f3n). */
    fun puedeAvanzar(hoy: LocalDate): Boolean = !esActual(hoy)

    /** \u00daltimo d\u00eda del mes siguiente (plazo de declarar IVA). Solo aplica a vistas mensuales; null en otro caso. */
    val plazoDeclaracion: LocalDate?
        get() = if (rango == RangoFecha.MES) {
            // From day 1, two months ahead minus one day is the last day of the next month: June
            // gives 31 July.
            inicio.plus(2, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY)
        } else {
            null
        }

    companion object {
        /** Per\u00edodo (rango, fecha) que contiene a [hoy] para el [rango] dado. */
        fun actual(rango: RangoFecha, hoy: LocalDate): PeriodoFiscal = PeriodoFiscal(rango, hoy).let {
            // Normalizing ancla to inicio makes any two results for the same period compare equal
            // as data classes.
            it.copy(ancla = it.inicio)
        }

        /** "Junio 2026" \u2014 capitalizado. */
        fun nombreMes(fecha: LocalDate): String =
            "${MESES[fecha.month.number - 1].replaceFirstChar { it.uppercase() }} ${fecha.year}"

        /** "jun" \u2014 nombre corto del mes de una fecha. */
        fun mesCorto(fecha: LocalDate): String = MESES_CORTOS[fecha.month.number - 1]

        /** "15 jul 2026" \u2014 plazo de declaraci\u00f3n legible. */
        fun fechaPlazo(fecha: LocalDate): String =
            "${fecha.day} ${mesCorto(fecha)} ${fecha.year}"

        /**
         * Different months show both month names, as in "30 jun – 6 jul"; within one month the
         * name appears once: "2 – 8 jun".
         */
        private fun etiquetaSemana(lunes: LocalDate, domingo: LocalDate): String =
            if (lunes.month == domingo.month) {
                "${lunes.day} \u2013 ${domingo.day} ${mesCorto(domingo)}"
            } else {
                "${lunes.day} ${mesCorto(lunes)} \u2013 ${domingo.day} ${mesCorto(domingo)}"
            }

        // Nombres en espa\u00f1ol propios (no dependen del Locale del dispositivo).
        private val MESES = listOf(
            "enero", "febrero", "marzo", "abril", "mayo", "junio",
            "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre",
        )
        private val MESES_CORTOS = listOf(
            "ene", "feb", "mar", "abr", "may", "jun",
            "jul", "ago", "sep", "oct", "nov", "dic",
        )
        /**
         * Indexed by dayOfWeek.ordinal, so the list must start on Monday.
         */
        private val DIAS_CORTOS = listOf("lun", "mar", "mié", "jue", "vie", "sáb", "dom")
    }
}
