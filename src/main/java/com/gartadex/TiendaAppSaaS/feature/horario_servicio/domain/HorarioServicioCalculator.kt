/*
 * Converts service schedules into absolute epoch-minute windows and decides whether a non-admin
 * user is locked out at a given moment, then builds Spanish lock-out messages. Clock strings go
 * through minutos, which feeds duracion, intervalos and the 12-hour text helpers. dentro checks
 * the current moment against intervalos, estaBloqueado adds the role, open-shift and extension
 * exemptions on top, and proximoAcceso scans intervalos forward to find the next opening.
 * mensajeBloqueo combines the day, slot and next-access texts into one sentence.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.isoDayNumber

object HorarioServicioCalculator {
    private const val MINUTOS_DIA = 1_440L
    /**
     * Indexed by ISO day number minus one, so index 0 is Monday (1) and index 6 is Sunday (7).
     */
    private val NOMBRES_DIAS = listOf(
        "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"
    )

    fun minutos(valor: String?): Int? {
        if (valor == null) return null
        if (valor.isBlank()) return null
        val partes = valor.split(":")
        val h = partes.getOrNull(0)?.toIntOrNull() ?: return null
        // Only the first two characters of the minute part are read, so "08:30:00" parses to 510.
        val m = partes.getOrNull(1)?.take(2)?.toIntOrNull() ?: return null
        return if (h in 0..23 && m in 0..59) h * 60 + m else null
    }

    fun duracion(inicio: Int, fin: Int): Long {
        val d = (fin - inicio).toLong()
        // An end at or before the start wraps past midnight: 22:00 to 02:00 gives 120 - 1320 +
        // 1440 = 240, and equal times give a full 1440-minute day.
        return if (d <= 0L) d + MINUTOS_DIA else d
    }

    // Minutes elapsed since the epoch for the given moment.
    private fun absoluto(momento: LocalDateTime): Long =
        momento.date.toEpochDays() * MINUTOS_DIA + momento.hour * 60 + momento.minute

    private fun aMomento(absoluto: Long): LocalDateTime {
        val dia = Math.floorDiv(absoluto, MINUTOS_DIA)
        // floorDiv keeps the minute within 0..1439 even for negative absolute values.
        val minuto = (absoluto - dia * MINUTOS_DIA).toInt()
        return LocalDateTime(LocalDate.fromEpochDays(dia), LocalTime(minuto / 60, minuto % 60))
    }

    private fun parseFecha(valor: String?): LocalDateTime? {
        if (valor == null) return null
        // Drops fractional seconds and anything past the first 19 characters before parsing;
        // unparseable text yields null.
        return runCatching { LocalDateTime.parse(valor.substringBefore('.').take(19)) }.getOrNull()
    }

    /**
     * A null day set means every day has service.
     */
    private fun HorarioServicioLocal.dias(): Set<Int> = dias ?: (1..7).toSet()

    fun esDiaConServicio(h: HorarioServicioLocal, fecha: LocalDate): Boolean =
        h.dias().contains(fecha.dayOfWeek.isoDayNumber)

    // Service windows starting on the given epoch day, widened by the tolerance, in absolute minutes.
    private fun intervalos(h: HorarioServicioLocal, dia: Long): List<LongRange> {
        // Only the start day must be a service day, so a window crossing midnight continues into
        // the next day even if that day has no service.
        if (!h.dias().contains(LocalDate.fromEpochDays(dia).dayOfWeek.isoDayNumber)) return emptyList()
        val tolerancia = h.toleranciaMin.coerceAtLeast(0)
        return listOf(h.inicio1 to h.fin1, h.inicio2 to h.fin2).mapNotNull { (i, f) ->
            val a = minutos(i) ?: return@mapNotNull null
            val b = minutos(f) ?: return@mapNotNull null
            val desde = dia * MINUTOS_DIA + a
            (desde - tolerancia) until (desde + duracion(a, b) + tolerancia)
        }
    }

    fun dentro(h: HorarioServicioLocal, ahora: LocalDateTime): Boolean {
        // Without a parseable first slot, there is no restriction and every moment counts as
        // inside.
        if (minutos(h.inicio1) == null || minutos(h.fin1) == null) return true
        val t = absoluto(ahora)
        val hoy = ahora.date.toEpochDays()
        // Yesterday's window can reach past midnight into today, and tomorrow's can start before
        // midnight once tolerance is applied, so all three days are checked.
        return (-1L..1L).any { d -> intervalos(h, hoy + d).any { t in it } }
    }

    fun proximoAcceso(h: HorarioServicioLocal, ahora: LocalDateTime): LocalDateTime? {
        val t = absoluto(ahora)
        val hoy = ahora.date.toEpochDays()
        // Range starts already include the tolerance, so the returned time is the tolerance
        // earlier than the configured start. The result is null when no window starts within the
        // next eight days.
        return (0L..8L)
            .flatMap { offset -> intervalos(h, hoy + offset) }
            .map { it.first }
            .filter { it > t }
            .minOrNull()
            ?.let(::aMomento)
    }

    fun estaBloqueado(
        h: HorarioServicioLocal,
        esAdmin: Boolean,
        rolesCargados: Boolean,
        ahora: LocalDateTime,
    ): Boolean {
        // Users are never blocked while roles are still loading, for admins, on unrestricted
        // schedules, or while a shift is open.
        if (!rolesCargados || esAdmin || !h.restringido || h.turnoAbierto) return false
        val expira = parseFecha(h.extensionExpira)
        // An unexpired extension lifts the block.
        if (expira != null && ahora < expira) return false
        return !dentro(h, ahora)
    }

    fun franjasSeTraslapan(
        inicio1: String,
        fin1: String,
        inicio2: String,
        fin2: String,
    ): Boolean {
        val i1 = minutos(inicio1) ?: return false
        val f1 = minutos(fin1) ?: return false
        val i2 = minutos(inicio2) ?: return false
        val f2 = minutos(fin2) ?: return false
        val hasta1 = i1 + duracion(i1, f1)
        val duracion2 = duracion(i2, f2)
        // Shifting the second slot by a day either way catches overlaps across midnight. For
        // example, 22:00–02:00 and 01:00–03:00 overlap because, shifted +1440, 1500 < 1560 and
        // 1320 < 1620.
        return listOf(-MINUTOS_DIA, 0L, MINUTOS_DIA).any { desplazamiento ->
            val a = i2 + desplazamiento
            a < hasta1 && i1 < a + duracion2
        }
    }

    fun hora12(valor: String?): String? {
        val total = minutos(valor) ?: return null
        val h = total / 60
        val m = (total % 60).toString().padStart(2, '0')
        val h12 = when {
            // Midnight becomes 12 AM and noon stays 12 PM, since the AM/PM test uses the original
            // 24-hour value.
            h == 0 -> 12
            h > 12 -> h - 12
            else -> h
        }
        return "$h12:$m ${if (h < 12) "AM" else "PM"}"
    }

    fun franjasTexto(h: HorarioServicioLocal): String = listOf(
        h.inicio1 to h.fin1,
        h.inicio2 to h.fin2
    ).mapNotNull { (i, f) ->
        val a = hora12(i)
        val b = hora12(f)
        // Slots with an unparseable start or end are left out of the text.
        if (a == null || b == null) null else "$a a $b"
    }.joinToString(" y ")

    fun textoDias(dias: Set<Int>): String {
        val d = dias.filter { it in 1..7 }.sorted()
        if (d.isEmpty()) return "Elige al menos un día"
        if (d.size == 7) return "Todos los días"
        val seguidos = d.zipWithNext().all { (a, b) -> b == a + 1 }
        // Only a gap-free run of three or more days is shown as a range. Sunday followed by Monday
        // does not count as a run, because the days are sorted 1..7.
        if (seguidos && d.size >= 3) {
            return "${NOMBRES_DIAS[d.first() - 1]} a ${NOMBRES_DIAS[d.last() - 1].lowercase()}"
        }
        val nombres = d.mapIndexed { i, x ->
            if (i == 0) NOMBRES_DIAS[x - 1] else NOMBRES_DIAS[x - 1].lowercase()
        }
        return when (nombres.size) {
            1 -> nombres[0]
            else -> "${nombres.dropLast(1).joinToString(", ")} y ${nombres.last()}"
        }
    }

    fun textoProximoAcceso(proximo: LocalDateTime?, ahora: LocalDateTime): String? {
        if (proximo == null) return null
        // Rebuilds an "H:M" string so the 12-hour formatting matches the schedule text.
        val hora = hora12("${proximo.hour}:${proximo.minute}")
        return when (val dias = proximo.date.toEpochDays() - ahora.date.toEpochDays()) {
            0L -> "Puedes volver a entrar hoy a las $hora."
            1L -> "Puedes volver a entrar mañana a las $hora."
            else -> {
                val dia = NOMBRES_DIAS[proximo.date.dayOfWeek.isoDayNumber - 1].lowercase()
                "Puedes volver a entrar el $dia a las $hora."
            }
        }
    }

    fun mensajeBloqueo(h: HorarioServicioLocal, ahora: LocalDateTime): String {
        val diasServicio = h.dias()
        val franjas = franjasTexto(h)
        // The "no service today" prefix depends only on the day set, not on the current time.
        val inicio = if (esDiaConServicio(h, ahora.date)) "" else "Hoy no hay servicio. "
        val disponible = when {
            franjas.isBlank() -> "El sistema está fuera de su horario de atención."
            diasServicio.size == 7 -> "El sistema está disponible de $franjas."
            else -> {
                val dias = textoDias(diasServicio)
                val detalle = dias.replaceFirstChar { it.lowercase() }
                "El sistema está disponible $detalle, de $franjas."
            }
        }
        // When there is no next opening, the next-access sentence is dropped.
        return listOf(inicio + disponible, textoProximoAcceso(proximoAcceso(h, ahora), ahora))
            .filterNotNull()
            .joinToString(" ")
    }
}
