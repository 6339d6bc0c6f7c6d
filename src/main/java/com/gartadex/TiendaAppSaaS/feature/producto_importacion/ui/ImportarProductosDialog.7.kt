package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Dato draws a labelled value inside a rounded, tinted column.
@Composable
private fun Dato(rotulo: String, valor: String) {
    // Modifier order matters: clip comes before background so the tint follows the rounded shape,
    // and padding comes last so the padded area is tinted too.
    Column(
        modifier =
            Modifier
                .clip(AppTheme.shapes.large)
                .background(AppTheme.colorScheme.surfaceContainerLow)
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        // The label is drawn first, so it sits above the value in a smaller, muted style.
        AppText(
            text = rotulo,
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
        AppText(
            text = valor,
            style = AppTheme.typography.titleMedium,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
