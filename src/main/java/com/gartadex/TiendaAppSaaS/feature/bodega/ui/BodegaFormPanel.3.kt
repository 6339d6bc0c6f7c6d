package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Seccion lays out a section header: an icon beside a title and subtitle,
// followed by the caller's extra content.

@Composable
private fun Seccion(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    content: @Composable ColumnScope.() -> Unit
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no content description because the title and subtitle beside it already
            // carry the meaning.
            AppIcon(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSize),
                tint = cs.primary
            )
            // No spacing here keeps the subtitle tight under the title.
            Column {
                AppText(titulo, typography = AppTheme.typography.labelLarge, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                AppText(subtitulo, typography = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
        }
        // Content runs in the outer Column's scope, so each element it emits is placed as a
        // sibling of the header and spaced by spaceLarge, not grouped together.
        content()
    }
}
