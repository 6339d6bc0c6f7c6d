package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// A small rounded, tinted chip that shows an icon followed by a short
// single-line label in a row.
@Composable
private fun InfoChip(icono: ImageVector, texto: String) {
    val cs = AppTheme.colorScheme
    // Modifier order matters: clip comes before background so the tint follows the rounded shape,
    // and padding comes after so the inset sits inside the tinted area.
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(cs.surfaceContainerHigh)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The null description leaves the icon unannounced to accessibility services; the label
        // beside it carries the meaning.
        AppIcon(
            imageVector = icono,
            contentDescription = null,
            tint = cs.onSurfaceVariant,
            modifier = Modifier.size(13.dp),
        )
        // One line keeps every chip the same height.
        AppText(
            text = texto,
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
            maxLines = 1,
        )
    }
}
