package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Small labelled tag: a tinted rounded row holding an optional icon and a one-line text label.
@Composable
private fun Etiqueta(texto: String, icono: ImageVector?, fondo: Color, color: Color) {
    // Clip comes before background so the tint fills only the rounded shape, and padding comes
    // after it so the tinted area surrounds the content.
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(fondo)
            .padding(horizontal = Dimens.spaceMedium, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no icon the row holds only the text, so spacedBy adds no leading gap.
        if (icono != null) {
            // No content description, since the label beside it carries the meaning; the tint
            // reuses the text colour.
            AppIcon(imageVector = icono, contentDescription = null, modifier = Modifier.size(14.dp), tint = color)
        }
        AppText(text = texto, color = color, maxLines = 1, style = AppTheme.typography.labelMedium)
    }
}
