package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.EventoHistorial
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws a single event of the price history as a card with its date, user, changes and reason.
@Composable
private fun EventoCard(e: EventoHistorial) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow)
            .border(1.dp, AppDividerColor, AppTheme.shapes.large)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // The title takes all width left after the tag, so the origin tag stays at the row's
            // end and a long title wraps instead of pushing it out.
            AppText(
                e.titulo, Modifier.weight(1f),
                color = cs.onSurface, style = AppTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold
            )
            // The tag's background is the primary color at 12% alpha, with primary as its text
            // color.
            SubtleTag(e.origen.corto, cs.primary.copy(alpha = 0.12f), cs.primary)
        }
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            AppText(
                formatFechaLarga(e.fechaIso),
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant
            )
            // An event with no user name is shown as made by "Sistema".
            AppText(
                e.usuarioNombre ?: "Sistema",
                color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold
            )
        }
        // Separates the header (title, tag, date, user) from the change lines below.
        AppDivider()
        // One line per change, in list order; an empty list leaves only the header, plus a reason
        // line if one exists.
        e.cambios.forEach { c ->
            AppText(
                descripcionCambio(c), color = cs.onSurface,
                style = AppTheme.typography.bodySmall.merge(TNUM)
            )
        }
        // Shows the first reason given among the changes, if any.
        val motivo = e.cambios.firstNotNullOfOrNull { it.motivo }
        if (motivo != null) {
            AppText(
                "\"$motivo\"", color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall
            )
        }
    }
}
