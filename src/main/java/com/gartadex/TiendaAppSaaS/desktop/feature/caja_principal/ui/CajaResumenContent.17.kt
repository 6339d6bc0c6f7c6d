package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// KPI card: label with icon, value and subtitle. Without an open shift the value
// shows a dash and the subtitle says there is no active shift.
@Composable
private fun KpiCard(kpi: Kpi, tieneApertura: Boolean, onClick: () -> Unit, modifier: Modifier) {
    val colorScheme = MaterialTheme.colorScheme
    val typo = MaterialTheme.typography

    // The card stays clickable when there is no active shift.
    AppElevatedCard(
        onClick = onClick,
        modifier = modifier,
    ) {
        // Fills whatever size the caller's modifier sets.
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives the label only the width left after the 16dp icon, so a long
                // label is cut to one ellipsized line and never pushes the icon out.
                AppText(
                    text = kpi.label,
                    style = typo.labelSmall,
                    color = colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The icon keeps the KPI color even without an open shift, unlike the value below.
                AppIcon(
                    imageVector = kpi.icono,
                    contentDescription = null,
                    tint = kpi.color ?: colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(16.dp),
                )
            }
            // Without an open shift the value is always onSurface, so a KPI accent color never
            // tints the dash; with one, kpi.color wins and onSurface is only the fallback.
            AppText(
                text = if (tieneApertura) kpi.valor else "—",
                style = typo.titleMedium,
                color = if (tieneApertura) kpi.color ?: colorScheme.onSurface else colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            AppText(
                text = if (tieneApertura) kpi.subtitulo else "Sin turno activo",
                style = typo.labelSmall,
                color = colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
