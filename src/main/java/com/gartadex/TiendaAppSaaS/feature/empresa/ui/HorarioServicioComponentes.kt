/*
 * Compose pieces for editing and showing a weekly service schedule: a seven-button day picker, a
 * minute slider with a formatted readout, and compact read-only rows for a summary card. Days are
 * the integers 1 to 7, and day d is drawn with INICIALES[d - 1] and described with NOMBRES[d - 1].
 * None of these composables keeps the selected days or minutes itself. Each change goes out
 * through a callback as a new set or a snapped minute count, and the caller must pass that value
 * back in before the screen updates. Day summaries come from HorarioServicioCalculator.textoDias,
 * and minute readouts come from textoMinutos.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlin.math.round

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain.HorarioServicioCalculator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

/**
 * Editable day picker. It never changes dias itself. A tap calls onDiasChange with a new set, so
 * the buttons only change once the caller stores that set and recomposes with it. When enabled is
 * false, the toggles and hover handling are turned off, but the current selection is still drawn.
 */
@Composable
fun SelectorDiasSemana(
    dias: Set<Int>,
    onDiasChange: (Set<Int>) -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    titulo: String = "Días con servicio",
) {
    val colors = AppTheme.colorScheme
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                titulo,
                modifier = Modifier.weight(1f),
                color = colors.onSurfaceVariant,
                fontWeight = FontWeight.Medium,
                style = AppTheme.typography.bodySmall,
            )
            // The summary turns to the error colour when no day is selected, which marks an empty
            // schedule without blocking it.
            val resumen = HorarioServicioCalculator.textoDias(dias)
            AppText(
                text = resumen,
                color = if (dias.isEmpty()) colors.error else colors.primary,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.labelMedium,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Index 0..6 becomes day 1..7. INICIALES and NOMBRES are read by index, so both need
            // exactly seven entries in the same order. A shorter list would throw here.
            repeat(7) { index ->
                val dia = index + 1
                val activo = dia in dias
                // A single interaction source is passed to both appHover and toggleable, so hover
                // and press events for a button come from one stream. Because the loop always runs
                // seven times, each remember keeps its position between recompositions.
                val interaccion = remember { MutableInteractionSource() }
                // The toggle ignores the boolean it receives and computes the next set from
                // activo. With dias = {1, 2}, tapping day 2 sends {1}, and tapping day 5 sends {1,
                // 2, 5}. Values in dias outside 1..7 are never drawn but stay in every set sent
                // back. indication is null, so appHover is the only feedback wired up here.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(AppTheme.badgeShape)
                        .background(if (activo) colors.primary else colors.surfaceContainerHigh)
                        .appHover(
                            enabled = enabled,
                            interactionSource = interaccion,
                            shape = AppTheme.badgeShape,
                        )
                        .toggleable(
                            value = activo,
                            enabled = enabled,
                            role = Role.Checkbox,
                            interactionSource = interaccion,
                            indication = null,
                            onValueChange = {
                                onDiasChange(if (activo) dias - dia else dias + dia)
                            },
                        )
                        .semantics {
                            // The visible letter is ambiguous, since Martes and Miércoles both
                            // show "M", so the screen reader gets the full day name instead.
                            contentDescription = NOMBRES[index]
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    AppText(
                        text = INICIALES[index],
                        color = if (activo) colors.onPrimary else colors.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                        style = AppTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

/**
 * Minute editor with a title, a formatted value and a slider from 0 to maximo. The slider moves
 * freely, but every value sent to onChange is snapped to the step.
 */
@Composable
fun AjusteMinutos(
    icono: ImageVector,
    titulo: String,
    descripcion: String,
    minutos: Int,
    maximo: Int,
    paso: Int,
    onChange: (Int) -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colorScheme
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(colors.surfaceContainerLow)
            .padding(start = Dimens.spaceLarge, top = Dimens.spaceLarge, end = Dimens.spaceLarge, bottom = Dimens.spaceSmall),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(AppTheme.badgeShape)
                    .background(colors.secondaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    imageVector = icono,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.onSecondaryContainer,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    titulo,
                    color = colors.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.labelLarge,
                )
                AppText(
                    descripcion,
                    color = colors.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                )
            }
            // Zero is shown in the muted colour, and any other value is highlighted.
            val texto = textoMinutos(minutos)
            AppText(
                text = texto,
                color = if (minutos == 0) colors.onSurfaceVariant else colors.primary,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.titleMedium,
            )
        }
        // The slider shows minutos as a float, so it only moves if the caller feeds the snapped
        // value back in.
        AppSlider(
            value = minutos.toFloat(),
            onValueChange = { nuevo ->
                // Snap to the nearest multiple of paso, kept within 0..maximo
                val alineado = (round(nuevo / paso) * paso).toInt().coerceIn(0, maximo)
                onChange(alineado)
            },
            valueRange = 0f..maximo.toFloat(),
            enabled = enabled,
        )
    }
}

/**
 * Read-only form of the day picker for summaries. The badges are smaller, have no toggle and have
 * no per-day content description.
 */
@Composable
fun DiasHorarioFila(dias: Set<Int>) {
    val colors = AppTheme.colorScheme
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppIcon(AppIcons.calendarMonth, null, Modifier.size(16.dp), colors.onSurfaceVariant)
        Column(modifier = Modifier.weight(1f)) {
            AppText("Días", color = colors.onSurfaceVariant, style = AppTheme.typography.bodySmall)
            AppText(
                text = HorarioServicioCalculator.textoDias(dias),
                color = colors.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.labelMedium,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // This uses the same day-to-index mapping as SelectorDiasSemana, so both views show a
            // given set in the same way.
            repeat(7) { index ->
                val dia = index + 1
                val activo = dia in dias
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(AppTheme.badgeShape)
                        .background(if (activo) colors.primary else colors.surfaceContainerHigh),
                    contentAlignment = Alignment.Center,
                ) {
                    AppText(
                        text = INICIALES[index],
                        color = if (activo) colors.onPrimary else colors.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                        style = AppTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/**
 * Plain label–value row. valor is shown exactly as passed, so the caller formats it, for example
 * with textoMinutos.
 */
@Composable
fun AjusteHorarioFila(icono: ImageVector, etiqueta: String, valor: String) {
    val colors = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppIcon(icono, null, Modifier.size(16.dp), colors.onSurfaceVariant)
        AppText(
            etiqueta,
            modifier = Modifier.weight(1f),
            color = colors.onSurfaceVariant,
            style = AppTheme.typography.bodySmall,
        )
        AppText(
            valor,
            color = colors.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.labelMedium,
        )
    }
}

/**
 * Position i is day i + 1 in every composable here, starting with "L"/"Lunes" for day 1.
 */
private val INICIALES = listOf("L", "M", "M", "J", "V", "S", "D")
private val NOMBRES = listOf("Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo")

/**
 * Examples: 0 gives "Sin margen", 45 gives "45 min", 120 gives "2 h" and 90 gives "1 h 30 min".
 * Any value below 60 takes the minutes branch, so a negative value such as -5 gives "-5 min".
 */
fun textoMinutos(minutos: Int): String = when {
    minutos == 0 -> "Sin margen"
    minutos < 60 -> "$minutos min"
    minutos % 60 == 0 -> "${minutos / 60} h"
    else -> "${minutos / 60} h ${minutos % 60} min"
}

/**
 * The preview uses fixed values and empty callbacks, so taps and drags in it change nothing on
 * screen.
 */
@Preview(name = "Horario - días y ajustes", widthDp = 560, heightDp = 420)
@Composable
private fun HorarioComponentesPreview() {
    TiendaAppSaaSTheme {
        Column(
            modifier = Modifier.padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            SelectorDiasSemana(dias = setOf(1, 2, 3, 4), onDiasChange = {}, enabled = true)
            // 120 minutes with a 60-minute step sits exactly on a step and is shown as "2 h" by
            // textoMinutos.
            AjusteMinutos(
                icono = AppIcons.schedule,
                titulo = "Anticipación para reservar",
                descripcion = "Con qué tiempo deben pedir",
                minutos = 120,
                maximo = 1440,
                paso = 60,
                onChange = {},
                enabled = true,
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.medium)
                    .background(AppTheme.colorScheme.surfaceContainer)
                    .padding(Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                // With days 1, 3 and 5, the first, third and fifth badges are shown as active.
                DiasHorarioFila(dias = setOf(1, 3, 5))
                AjusteHorarioFila(AppIcons.schedule, "Anticipación", "2 h")
            }
        }
    }
}
