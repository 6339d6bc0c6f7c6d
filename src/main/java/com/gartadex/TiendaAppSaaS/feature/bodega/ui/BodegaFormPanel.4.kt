package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch

// Grouped surface column that wraps its content.
@Composable
private fun Grupo(content: @Composable ColumnScope.() -> Unit) {
    // The modifier order matters. Clipping before the background keeps the translucent tint inside
    // the rounded shape, and padding after the background leaves the inset area tinted too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(AppTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        content = content,
    )
}

// Labelled row with a title, a description and a switch.
@Composable
private fun Interruptor(
    titulo: String,
    descripcion: String,
    activo: Boolean,
    enabled: Boolean,
    onChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // The weight gives the text all width the switch leaves, so long descriptions wrap instead
        // of pushing the switch out. This end padding plus spacedBy makes a gap of twice
        // spaceMedium.
        Column(modifier = Modifier.weight(1f).padding(end = Dimens.spaceMedium)) {
            AppText(
                titulo,
                style = AppTheme.typography.bodyMedium,
                color = AppTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
            )
            AppText(
                descripcion,
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The checked state comes only from activo, so onChange must update it for the switch to
        // move.
        AppSwitch(
            checked = activo,
            onCheckedChange = onChange,
            enabled = enabled,
        )
    }
}
