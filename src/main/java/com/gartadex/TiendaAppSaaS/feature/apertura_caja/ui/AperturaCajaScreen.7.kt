package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Labelled card with a value, an optional chip and a footnote.
@Composable
private fun StatTile(
    label: String, valor: String, pie: String, modifier: Modifier,
    chip: String? = null, chipColor: Color? = null,
) {
    val cs = AppTheme.colorScheme; val ty = AppTheme.typography
    // Clip comes before background so the fill follows the rounded shape, and padding comes after
    // it so the 14dp inset stays inside the filled area.
    Column(modifier.clip(AppTheme.shapes.large).background(cs.surfaceContainerLow).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weight makes the label take the leftover row width, which pushes the chip to the
            // right edge.
            AppText(label, Modifier.weight(1f), color = cs.onSurfaceVariant, style = ty.labelMedium)
            if (chip != null) {
                val c = chipColor ?: cs.onSurfaceVariant
                // The chip is drawn only when a chip text is given. It uses the same colour at 12%
                // alpha for its background and at full strength for its text, so an explicit
                // chipColor tints both.
                AppText(chip, Modifier.clip(AppTheme.shapes.small).background(c.copy(alpha = 0.12f))
                    .padding(horizontal = 8.dp, vertical = 3.dp), color = c, weight = FontWeight.SemiBold,
                    style = ty.labelSmall)
            }
        }
        AppText(valor, color = cs.onSurface, weight = FontWeight.Bold, style = ty.titleLarge.merge(TNUM))
        AppText(pie, color = cs.onSurfaceVariant.copy(alpha = 0.8f), style = ty.labelSmall)
    }
}
