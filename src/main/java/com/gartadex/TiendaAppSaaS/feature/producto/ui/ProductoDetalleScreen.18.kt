package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Audit row: an icon, a title and a value, with an optional "por" line beneath.
@Composable
fun AuditoriaFila(
    icono: ImageVector,
    titulo: String,
    valor: String,
    porQuien: String?
) {
    val cs = AppTheme.colorScheme
    // Top alignment keeps the icon level with the title when the "por" line adds height.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // Icono sobre fondo redondeado.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceVariant.copy(alpha = 0.5f)),
            contentAlignment = Alignment.Center
        ) {
            // An 18dp icon centred in the 36dp box leaves 9dp on every side.
            AppIcon(icono, null, Modifier.size(18.dp), cs.primary)
        }

        // Weight 1f gives the texts all the width left after the 36dp box and the spacing, so long
        // values wrap instead of pushing past the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = titulo, color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelMedium
            )
            AppText(
                text = valor, color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.bodyMedium
            )
            // Null and blank values both skip this line, so a missing or whitespace-only name
            // never shows as a bare "por ".
            if (!porQuien.isNullOrBlank()) {
                AppText(
                    text = "por $porQuien",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.labelSmall
                )
            }
        }
    }
}
