/*
 * Draws a supplier's visit and delivery schedule as two compact calendars, one for the
 * Monday-to-Sunday week that contains hoy and one for hoy's month. Both public composables turn
 * the nullable day lists into sets and draw nothing when both sets are empty. Otherwise they build
 * a MarcoCalendario frame with Monday-first weekday headers, a grid of cells, and a PieCalendario
 * footer with legends and a summary. Weekly numbers are matched against ISO weekday numbers (1 =
 * Monday to 7 = Sunday) and monthly numbers against days of the month. The summary takes the next
 * date from proximaPorDiaSemana or proximaPorDiaMes and textoProximaFecha words it relative to
 * hoy.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.CalendarioColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.proveedor.util.diasDelMes
import com.gartadex.TiendaAppSaaS.feature.proveedor.util.proximaPorDiaMes
import com.gartadex.TiendaAppSaaS.feature.proveedor.util.proximaPorDiaSemana
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.plus

/**
 * The headers start on Monday so they line up with both grids, which place Monday in column 0
 * through the isoDayNumber - 1 offsets.
 */
private val CABECERAS = listOf("L", "M", "X", "J", "V", "S", "D")
private val MESES = listOf(
    "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
    "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre",
)
private val MESES_CORTOS = listOf(
    "Ene", "Feb", "Mar", "Abr", "May", "Jun",
    "Jul", "Ago", "Sep", "Oct", "Nov", "Dic",
)
/**
 * DIAS is indexed by isoDayNumber - 1, so Monday (1) maps to index 0 and Sunday (7) to index 6.
 */
private val DIAS = listOf("Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo")

/** Calendario semanal de visita y entrega. */
@Composable
fun ProveedorCalendarioSemanal(
    diasVisita: List<Int>?,
    diasEntrega: List<Int>?,
    hoy: LocalDate,
) {
    // Converting to a set drops duplicate days and turns a null list into an empty set, so later
    // membership checks never deal with null.
    val visita = diasVisita?.toSet().orEmpty()
    val entrega = diasEntrega?.toSet().orEmpty()
    // When both sets are empty the composable emits nothing, so the caller gets no frame and no
    // gap for it.
    if (visita.isEmpty() && entrega.isEmpty()) return

    // Steps back to the week's Monday: for a Wednesday, isoDayNumber is 3, so 2 days are
    // subtracted; on a Monday nothing is subtracted.
    val lunes = hoy.minus(DatePeriod(days = hoy.dayOfWeek.isoDayNumber - 1))
    // The week can cross a month or year boundary, which is why the title names both the Monday
    // and the Sunday month.
    val domingo = lunes.plus(DatePeriod(days = 6))
    // Month names are indexed by month.number - 1 because the lists start at January. The year
    // shown is Sunday's year.
    val titulo = "${lunes.day} ${MESES_CORTOS[lunes.month.number - 1]} – " +
        "${domingo.day} ${MESES_CORTOS[domingo.month.number - 1]} ${domingo.year}"

    MarcoCalendario(titulo = titulo) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // Column i holds lunes + i days, and weight(1f) gives each of the seven cells the same
            // width as its header in MarcoCalendario.
            for (i in 0..6) {
                val fecha = lunes.plus(DatePeriod(days = i))
                val isoDow = fecha.dayOfWeek.isoDayNumber
                CeldaSemanal(
                    numero = fecha.day,
                    esHoy = fecha == hoy,
                    esVisita = isoDow in visita,
                    esEntrega = isoDow in entrega,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        PieCalendario {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                // The 14dp legend circles copy the filled-circle colors of CeldaSemanal. "Ambos"
                // is shown whenever both sets are non-empty, whether or not any weekday appears in
                // both.
                if (visita.isNotEmpty()) Leyenda(CalendarioColors.visitaCircle, "Visita", tamano = 14.dp)
                if (entrega.isNotEmpty()) Leyenda(CalendarioColors.entregaCircle, "Entrega", tamano = 14.dp)
                if (visita.isNotEmpty() && entrega.isNotEmpty()) Leyenda(CalendarioColors.ambosBg, "Ambos", tamano = 14.dp)
            }
            // semanal = true makes textoProximaFecha describe dates seven or more days away as
            // "next week" rather than by day and month.
            Resumen(
                visita = proximaPorDiaSemana(hoy, visita),
                entrega = proximaPorDiaSemana(hoy, entrega),
                hoy = hoy,
                semanal = true,
            )
        }
    }
}

/** Calendario mensual de visita y entrega. */
@Composable
fun ProveedorCalendarioMensual(
    diasVisita: List<Int>?,
    diasEntrega: List<Int>?,
    hoy: LocalDate,
) {
    val visita = diasVisita?.toSet().orEmpty()
    val entrega = diasEntrega?.toSet().orEmpty()
    if (visita.isEmpty() && entrega.isEmpty()) return

    val colors = AppTheme.colorScheme
    // inicio is the first of hoy's month, and offset counts the blank cells before it; a month
    // starting on Thursday gives offset 3.
    val inicio = LocalDate(hoy.year, hoy.month.number, 1)
    val totalDias = diasDelMes(hoy)
    val offset = inicio.dayOfWeek.isoDayNumber - 1 // 0 = lunes

    MarcoCalendario(titulo = "${MESES[hoy.month.number - 1]} ${hoy.year}") {
        val celdas = offset + totalDias
        // Rounds the cell count up to whole weeks: offset 3 plus 30 days gives 33 cells, and (33 +
        // 6) / 7 = 5 rows.
        val semanas = ((celdas + 6) / 7)
        for (s in 0 until semanas) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                for (d in 0..6) {
                    // Turns the grid position into a day number. With offset 3, row 0 column 3
                    // gives 0 * 7 + 3 - 3 + 1 = 1.
                    val numero = s * 7 + d - offset + 1
                    // Numbers outside 1..totalDias are padding. A listed day such as 31 in a
                    // 30-day month never matches a cell, so it is not marked.
                    if (numero in 1..totalDias) {
                        CeldaMensual(
                            dia = numero,
                            esHoy = numero == hoy.day,
                            esVisita = numero in visita,
                            esEntrega = numero in entrega,
                            modifier = Modifier.weight(1f),
                        )
                    } else {
                        // The empty box keeps the 36dp height and the equal weight, so the columns
                        // stay aligned with the headers.
                        Box(modifier = Modifier.weight(1f).height(36.dp))
                    }
                }
            }
        }
        PieCalendario {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                // The monthly legend uses the theme's primary and tertiary colors, the same as the
                // dots in CeldaMensual. There is no "Ambos" entry because a day with both events
                // shows two dots instead of a combined fill.
                if (visita.isNotEmpty()) Leyenda(colors.primary, "Visita", tamano = 8.dp)
                if (entrega.isNotEmpty()) Leyenda(colors.tertiary, "Entrega", tamano = 8.dp)
            }
            // semanal = false, so dates seven or more days away are worded by day and month.
            Resumen(
                visita = proximaPorDiaMes(hoy, visita),
                entrega = proximaPorDiaMes(hoy, entrega),
                hoy = hoy,
                semanal = false,
            )
        }
    }
}

// ── Estructura compartida ────────────────────────────────────────────────────

@Composable
private fun MarcoCalendario(
    titulo: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Holds the title, the weekday header row and the caller's content in one full-width Column,
    // so the weight(1f) cells in every row line up with the headers.
    val colors = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(colors.surfaceVariant.copy(alpha = 0.35f))
            .border(1.dp, colors.outlineVariant.copy(alpha = 0.5f), AppTheme.shapes.large)
            .padding(horizontal = Dimens.spaceLarge, vertical = 14.dp),
    ) {
        AppText(
            text = titulo,
            style = AppTheme.typography.titleSmall,
            color = colors.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            CABECERAS.forEach { c ->
                AppText(
                    text = c,
                    style = AppTheme.typography.labelSmall,
                    color = colors.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        Spacer(modifier = Modifier.height(6.dp))
        // The content runs in this Column's ColumnScope, which lets callers use Modifier.weight
        // inside their rows and call PieCalendario, which extends ColumnScope.
        content()
    }
}

/**
 * Being a ColumnScope extension, the footer can only be placed inside a column such as
 * MarcoCalendario's content. It adds a divider with 10dp above and below, then stacks its items
 * spaced by Dimens.spaceMedium.
 */
@Composable
private fun ColumnScope.PieCalendario(content: @Composable ColumnScope.() -> Unit) {
    Spacer(modifier = Modifier.height(10.dp))
    AppDivider()
    Spacer(modifier = Modifier.height(10.dp))
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        content()
    }
}

// ── Celdas ───────────────────────────────────────────────────────────────────

@Composable
private fun CeldaSemanal(
    numero: Int,
    esHoy: Boolean,
    esVisita: Boolean,
    esEntrega: Boolean,
    modifier: Modifier,
) {
    // The branches are checked in order, so today's fill wins over any event color. On today's
    // cell, the dots drawn below restore the visit or delivery information that the fill hides.
    val (bg, fg) = when {
        esHoy -> CalendarioColors.hoyBg to CalendarioColors.hoyContent
        esVisita && esEntrega -> CalendarioColors.ambosBg to CalendarioColors.ambosContent
        esVisita -> CalendarioColors.visitaCircle to CalendarioColors.visitaContent
        esEntrega -> CalendarioColors.entregaCircle to CalendarioColors.entregaContent
        else -> Color.Transparent to AppTheme.colorScheme.onSurface
    }
    Column(
        modifier = modifier.height(52.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(32.dp).clip(CircleShape).background(bg),
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = numero.toString(),
                style = AppTheme.typography.bodySmall,
                color = fg,
                fontWeight = if (esHoy) FontWeight.Bold else FontWeight.Normal,
            )
        }
        Spacer(modifier = Modifier.height(3.dp))
        // Puntos de visita/entrega cuando la celda de hoy tapa el color del evento
        Row(
            modifier = Modifier.height(5.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Dots appear only on today's cell, because on other days the fill color already shows
            // the event. The row keeps its fixed 5dp height even when empty, so every weekly cell
            // has the same height.
            if (esHoy && esVisita) Punto(CalendarioColors.visitaCircle)
            if (esHoy && esEntrega) Punto(CalendarioColors.entregaCircle)
        }
    }
}

@Composable
private fun CeldaMensual(
    dia: Int,
    esHoy: Boolean,
    esVisita: Boolean,
    esEntrega: Boolean,
    modifier: Modifier,
) {
    val colors = AppTheme.colorScheme
    Column(
        modifier = modifier.height(36.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only today gets a filled primary circle. Events are always shown as dots, so today and
        // events never compete for the same color.
        Box(
            modifier = Modifier
                .size(26.dp)
                .then(if (esHoy) Modifier.clip(CircleShape).background(colors.primary) else Modifier),
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = dia.toString(),
                style = AppTheme.typography.bodySmall,
                color = if (esHoy) colors.onPrimary else colors.onSurface,
                fontWeight = if (esHoy) FontWeight.Bold else FontWeight.Normal,
            )
        }
        Spacer(modifier = Modifier.height(2.dp))
        // The fixed 5dp height keeps days with and without dots at the same height, so the numbers
        // stay aligned across each row.
        Row(
            modifier = Modifier.height(5.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            if (esVisita) Punto(colors.primary)
            if (esEntrega) Punto(colors.tertiary)
        }
    }
}

@Composable
private fun Punto(color: Color) {
    Box(modifier = Modifier.size(4.dp).clip(CircleShape).background(color))
}

// ── Leyenda y resumen ────────────────────────────────────────────────────────

@Composable
private fun Leyenda(color: Color, label: String, tamano: Dp) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        // The circle size comes from the caller, so each calendar's legend can match its own
        // markers.
        Box(modifier = Modifier.size(tamano).clip(CircleShape).background(color))
        AppText(label, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun Resumen(visita: LocalDate?, entrega: LocalDate?, hoy: LocalDate, semanal: Boolean) {
    // A null date skips its line entirely. With both dates null, the footer shows only the legend
    // row.
    if (visita != null) ItemResumen(AppIcons.directionsWalk, "Visita: " + textoProximaFecha(hoy, visita, semanal))
    if (entrega != null) ItemResumen(AppIcons.localShipping, "Entrega: " + textoProximaFecha(hoy, entrega, semanal))
}

@Composable
private fun ItemResumen(icono: ImageVector, texto: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The icon has a null content description because the text next to it carries the meaning.
        AppIcon(icono, null, modifier = Modifier.size(14.dp), tint = AppTheme.colorScheme.onSurfaceVariant)
        AppText(texto, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurface)
    }
}

/** Texto de la próxima ocurrencia, p. ej. "el Miércoles (en 3 días)". */
private fun textoProximaFecha(hoy: LocalDate, fecha: LocalDate, semanal: Boolean): String {
    // diff is the number of days from hoy to fecha. The branches are tested in order, so the
    // weekly phrasing takes over from 7 days on, before the month ranges are checked. For example,
    // with hoy on a Wednesday and fecha on the next Saturday, diff is 3 and the text is "el Sábado
    // (en 3 días)". In the monthly view, a fecha 12 days away on the 29th of June reads "el 29 de
    // Junio (en 12 días)", and anything past 30 days drops the count.
    val diff = hoy.daysUntil(fecha)
    val dia = DIAS[fecha.dayOfWeek.isoDayNumber - 1]
    val mes = MESES[fecha.month.number - 1]
    return when {
        diff == 0 -> "hoy"
        diff == 1 -> "mañana"
        diff in 2..6 -> "el $dia (en $diff días)"
        semanal -> "el $dia de la próxima semana"
        diff in 7..30 -> "el ${fecha.day} de $mes (en $diff días)"
        else -> "el ${fecha.day} de $mes"
    }
}

// ── Preview ──────────────────────────────────────────────────────────────────

@Preview(name = "Calendarios del proveedor", widthDp = 460, heightDp = 640)
@Composable
private fun ProveedorCalendariosPreview() {
    // In the weekly preview, hoy is a Wednesday (ISO 3) and visiting days are 1, 3 and 5, so
    // today's cell shows the hoy fill plus a visit dot.
    TiendaAppSaaSTheme {
        Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
            ProveedorCalendarioSemanal(
                diasVisita = listOf(1, 3, 5),
                diasEntrega = listOf(2, 4, 6),
                hoy = LocalDate(2026, 6, 17), // miércoles
            )
            // In the monthly preview, the 17th is in neither list, so today's cell has the primary
            // circle but no dots.
            ProveedorCalendarioMensual(
                diasVisita = listOf(5, 12, 19, 26),
                diasEntrega = listOf(15, 29),
                hoy = LocalDate(2026, 6, 17),
            )
        }
    }
}
