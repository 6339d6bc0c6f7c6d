package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// A row with an icon followed by a column holding a label and a value.
@Composable
private fun Fecha(icono: ImageVector, label: String, valor: String) {
    val cs = AppTheme.colorScheme
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // Padding comes after size, so the 1dp top inset sits inside the 13dp box and nudges the
        // glyph down without growing the slot. The null description leaves the label text to carry
        // the meaning.
        AppIcon(icono, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(13.dp).padding(top = 1.dp))
        Column {
            AppText(label, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            // Only the value uses onSurface and Medium weight, which sets it apart from its muted
            // label.
            AppText(valor, style = AppTheme.typography.labelSmall, color = cs.onSurface,
                fontWeight = FontWeight.Medium)
        }
    }
}
