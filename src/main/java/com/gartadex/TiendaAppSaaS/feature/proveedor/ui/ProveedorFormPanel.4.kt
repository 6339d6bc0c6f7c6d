package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Part of the proveedor form's scheduling section. Shows the frequency chips, the
// day selection for the chosen frequency, the optional hour picker and any error.
@Composable
private fun Agenda(
    sufijo: String,
    frecuencia: String,
    dias: Set<Int>,
    error: String?,
    hora: String,
    enabled: Boolean,
    onFrecuencia: (String) -> Unit,
    onDias: (Set<Int>) -> Unit,
    onElegirHora: () -> Unit,
    onQuitarHora: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    AppText("Frecuencia de $sufijo", color = cs.onSurfaceVariant, fontWeight = FontWeight.Medium, style = AppTheme.typography.bodySmall)
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        FRECUENCIAS.forEach { f ->
            val selected = frecuencia == f
            // Tocar la opción ya elegida la desmarca.
            val alToggle = remember(frecuencia, f, onFrecuencia) { { onFrecuencia(if (frecuencia == f) "" else f) } }
            AppFilterChip(
                selected = selected,
                onClick = alToggle,
                label = { AppText(f, fontWeight = FontWeight.SemiBold) },
                modifier = Modifier.weight(1f),
                enabled = enabled,
            )
        }
    }
    // Cada frecuencia muestra su selector de días: varios días de la semana para semanal,
    // DiasQuincenales para quincenal, un día del mes para mensual y ninguno para las demás.
    when (frecuencia) {
        "SEMANAL" -> {
            AppText("Días de la semana", color = cs.onSurfaceVariant, fontWeight = FontWeight.Medium, style = AppTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                (1..7).forEach { n ->
                    val selected = n in dias
                    // Keyed on dias so the lambda toggles against the current set; a stale capture
                    // would add or remove a day from an outdated selection.
                    val al = remember(dias, n, onDias) {
                        { onDias(if (n in dias) dias - n else dias + n) }
                    }
                    AppFilterChip(
                        selected = selected,
                        onClick = al,
                        label = { AppText(n.toString(), fontWeight = FontWeight.SemiBold) },
                        modifier = Modifier.weight(1f),
                        enabled = enabled,
                    )
                }
            }
        }
        "QUINCENAL" -> DiasQuincenales(dias, enabled, onDias)
        "MENSUAL" -> {
            AppText("Día del mes", color = cs.onSurfaceVariant, fontWeight = FontWeight.Medium, style = AppTheme.typography.bodySmall)
            // When dias holds more than one entry, for example after switching away from SEMANAL,
            // only the first is shown. Any edit replaces the whole set with at most one day.
            val actual = dias.firstOrNull()?.toString().orEmpty()
            // Any text that parses as an Int becomes the single selected day, and anything else,
            // including an empty field, clears the set. The value is passed on without a range
            // check, so "0" or "45" become a one-element set.
            val alCambiar = remember(onDias) { { v: String -> onDias(v.toIntOrNull()?.let { setOf(it) } ?: emptySet()) } }
            AppTextField(
                value = actual,
                onValueChange = alCambiar,
                modifier = Modifier.fillMaxWidth(),
                label = "Día del mes (1-31)",
                enabled = enabled,
            )
        }
    }
    // The error shows under the day selector for any frequency, including ones with no day picker.
    if (error != null) AppText(error, color = cs.error, style = AppTheme.typography.bodySmall)

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText("Hora de $sufijo (opcional)", color = cs.onSurface, style = AppTheme.typography.labelLarge)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onElegirHora)
                .padding(start = Dimens.spaceLarge, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(AppIcons.schedule, null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
            AppText(
                text = hora.take(5).ifBlank { "Sin hora" },
                modifier = Modifier.weight(1f),
                color = if (hora.isNotBlank()) cs.onSurface else cs.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
            // The clear button exists only while an hour is set, so there is nothing to remove
            // when hora is blank.
            if (hora.isNotBlank()) AppIconButton(onClick = onQuitarHora, enabled = enabled, icon = { AppIcon(AppIcons.close, null, tint = cs.onSurfaceVariant) })
        }
    }
}
