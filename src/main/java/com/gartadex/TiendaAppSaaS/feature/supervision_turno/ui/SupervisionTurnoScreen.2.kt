package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import kotlin.math.max
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

@Composable
private fun Encabezado(
    state: SupervisionTurnoUiState,
    ahora: LocalDateTime,
    onVolver: () -> Unit,
    onRefrescar: () -> Unit,
    onEntrarCaja: (() -> Unit)?
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val turno = state.datos?.turno
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        AppTooltip("Volver a Mi caja (Esc)") {
            IconButton(onClick = onVolver) {
                Icon(AppIcons.arrowBack, contentDescription = "Volver", tint = cs.onSurface)
            }
        }
        // The weight lets this column take the leftover width, so a long register name is
        // ellipsized rather than pushing the buttons off the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            AppText(
                text = turno?.nombreCaja ?: "Supervisión de turno",
                style = ty.headlineMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (turno != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                    turno.numeroTurno?.let {
                        AppText("Turno #$it", style = ty.bodySmall, color = cs.onSurfaceVariant)
                    }
                    AppText(
                        text = turno.nombreCajero ?: "Sin nombre",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1
                    )
                    AppText(
                        text = duracion(turno.fechaHoraApertura, ahora),
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant
                    )
                }
            }
        }
        if (turno != null) {
            // Only the exact value "PAUSADA" shows as paused. Any other state, including null,
            // reads as in operation.
            val estado = if (turno.estadoApertura == "PAUSADA") "Pausada" else "En operación"
            AppText(
                estado,
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.primaryContainer)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                style = ty.labelMedium,
                color = cs.onPrimaryContainer
            )
        }
        // The entry button appears only when the caller supplies a handler.
        if (onEntrarCaja != null) AppButton(onClick = onEntrarCaja) { AppText("Entrar a 'Mi caja'") }
        // Refreshing is blocked during the initial load, during a refresh already in progress, and
        // once the shift is finalized.
        AppToolbarButton(
            onClick = onRefrescar,
            tooltip = "Actualizar turno",
            icon = AppIcons.refresh,
            enabled = !state.cargando && !state.refrescando && !state.finalizado
        )
    }
}

// Parses the first 19 characters (date and time, no offset) and measures both times as UTC.
private fun duracion(apertura: String?, ahora: LocalDateTime): String {
    // A null or unparsable opening time yields the fallback text instead of throwing. Anything
    // past the seconds, such as fractions or an offset, is cut off before parsing.
    val inicio = apertura?.take(19)?.let { runCatching { LocalDateTime.parse(it) }.getOrNull() }
        ?: return "Tiempo no disponible"
    // Both times are taken as UTC, so the zone cancels out and only the wall-clock difference
    // counts. A negative difference (opening later than now) is clamped to zero. For example, 125
    // minutes gives "2 h 5 min desde la apertura".
    val minutos = max(0L, (ahora.toInstant(TimeZone.UTC) - inicio.toInstant(TimeZone.UTC)).inWholeMinutes)
    return "${minutos / 60} h ${minutos % 60} min desde la apertura"
}

/**
 * A null or blank value shows "No disponible" and is never formatted.
 */
private fun fecha(iso: String?): String = iso?.takeIf { it.isNotBlank() }?.let { formatFechaLarga(it) } ?: "No disponible"
