/*
 * Draws a read-only month calendar in Compose. AppCalendarioMes keeps the shown month as local
 * state tied to hoy and renders a header with the month title, a "Hoy" button and previous/next
 * arrows. Below the header it lays out weekday labels and a grid of day cells. Each filled cell is
 * drawn by Dia, which styles the number for today or weekends and adds a dot for marked dates.
 * Navigation only changes the local month state; the caller receives no callbacks.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.plus
import kotlinx.datetime.isoDayNumber

/**
 * Indexed by Month.ordinal, so the entries must follow calendar order starting at January (ordinal
 * 0).
 */
private val MESES = listOf(
    "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
    "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre",
)

/** Abreviaturas de los días de la semana, empezando en domingo. */
private val DIAS_SEMANA = listOf("D", "L", "M", "M", "J", "V", "S")

/**
 * Grilla mensual con navegación y marcadores de días — display puro, sin estado de selección.
 *
 * @param marcados días con punto debajo del número.
 */
@Composable
fun AppCalendarioMes(
    hoy: LocalDate,
    modifier: Modifier = Modifier,
    marcados: Set<LocalDate> = emptySet(),
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // El mes mostrado vuelve al de [hoy] cuando éste cambia.
    var mes by remember(hoy) { mutableStateOf(LocalDate(hoy.year, hoy.month.number, 1)) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = MESES[mes.month.ordinal] + " " + mes.year,
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                style = ty.titleSmall,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // mes is always the first of a month, since it starts on day 1 and only moves by whole
            // months, so comparing year and month is enough to disable "Hoy" while today's month
            // is shown.
            val esMesActual = mes.year == hoy.year && mes.month == hoy.month
            AppTextButton(
                onClick = { mes = LocalDate(hoy.year, hoy.month.number, 1) },
                enabled = !esMesActual,
            ) { AppText("Hoy") }
            AppTooltip("Mes anterior") {
                // Stepping a first-of-month date by one month never needs day clamping, so
                // repeated taps cannot drift off day 1.
                AppIconButton(onClick = { mes = mes.minus(DatePeriod(months = 1)) }) {
                    AppIcon(AppIcons.chevronLeft, "Mes anterior", modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                }
            }
            AppTooltip("Mes siguiente") {
                AppIconButton(onClick = { mes = mes.plus(DatePeriod(months = 1)) }) {
                    AppIcon(AppIcons.chevronRight, "Mes siguiente", modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                }
            }
        }
        // The order of the labels must match the grid below, which starts its weeks on Sunday.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            for (dia in DIAS_SEMANA) {
                AppText(
                    dia,
                    Modifier.weight(1f),
                    cs.onSurfaceVariant,
                    FontWeight.SemiBold,
                    TextAlign.Center,
                    style = ty.labelSmall,
                )
            }
        }

        // Converts the ISO weekday, where Monday is 1, into blanks before day 1 for a Sunday-first
        // week. A month starting on Wednesday (3) gets three empty cells for D, L and M.
        val vaciosAntes = mes.dayOfWeek.isoDayNumber % 7 // domingo = 7 → 0 vacíos
        // The month length is the day number of the last day, found by going to the next month's
        // first day and stepping back one day. For February 2024 that gives March 1 minus one day,
        // so 29.
        val diasDelMes = mes.plus(DatePeriod(months = 1)).minus(DatePeriod(days = 1)).day
        val celdas = buildList<LocalDate?> {
            repeat(vaciosAntes) { add(null) }
            for (dia in 1..diasDelMes) add(LocalDate(mes.year, mes.month.number, dia))
        }
        // Each chunk of seven cells becomes one week row, and the final chunk may be shorter.
        for (semana in celdas.chunked(7)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                for (dia in semana) {
                    Box(
                        modifier = Modifier.weight(1f).aspectRatio(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Leading null cells stay as empty boxes. Today is matched by full date,
                        // so it is highlighted only in hoy's own month.
                        if (dia != null) Dia(dia, esHoy = dia == hoy, marcado = dia in marcados)
                    }
                }
                // Pads a short final week so the cells keep one-seventh width. With 3 blanks and
                // 30 days there are 33 cells, so the last row holds 5 cells and gets 2 spacers.
                repeat(7 - semana.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Text colour goes in priority order: on-primary for today, then muted for Saturday and Sunday,
 * then the normal colour. Only today gets the filled primary background.
 */
@Composable
private fun Dia(fecha: LocalDate, esHoy: Boolean, marcado: Boolean) {
    val cs = AppTheme.colorScheme
    val finDeSemana = fecha.dayOfWeek == DayOfWeek.SATURDAY || fecha.dayOfWeek == DayOfWeek.SUNDAY
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(Dimens.minimumInteractiveSize)
                .clip(AppTheme.shapes.small)
                .then(if (esHoy) Modifier.background(cs.primary) else Modifier),
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = fecha.day.toString(),
                color = if (esHoy) cs.onPrimary else if (finDeSemana) cs.onSurfaceVariant else cs.onSurface,
                fontWeight = if (esHoy) FontWeight.SemiBold else null,
                style = AppTheme.typography.labelMedium,
            )
        }
        // The dot box always takes its 4 dp plus padding, even when unmarked, so marked and
        // unmarked days keep the same height.
        Box(
            modifier = Modifier
                .padding(top = 2.dp)
                .size(4.dp)
                .clip(CircleShape)
                .then(if (marcado) Modifier.background(cs.primary) else Modifier),
        )
    }
}

@Preview
@Composable
private fun AppCalendarioMesPreview() = TiendaAppSaaSTheme {
    AppSurface {
        Box(Modifier.padding(Dimens.spaceLarge)) {
            // Marks one date that equals hoy, so the preview shows a highlighted day together with
            // its dot.
            AppCalendarioMes(
                hoy = LocalDate(2026, 9, 15),
                marcados = setOf(LocalDate(2026, 9, 3), LocalDate(2026, 9, 15), LocalDate(2026, 9, 21)),
            )
        }
    }
}
