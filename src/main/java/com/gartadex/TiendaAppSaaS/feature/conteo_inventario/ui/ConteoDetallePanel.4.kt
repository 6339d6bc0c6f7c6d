package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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

// A section without a card: an icon, a title and a subtitle, followed by the
// caller's content.
@Composable
private fun SeccionSinTarjeta(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // A null description marks the icon as decorative, so screen readers skip it and read
            // the title and subtitle text instead.
            AppIcon(icono, null, modifier = Modifier.size(Dimens.iconSize), tint = cs.primary)
            // weight(1f) gives the texts all the width left after the icon, so long titles wrap
            // inside the row rather than overflowing it.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    titulo,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.labelLarge,
                )
                AppText(
                    subtitulo,
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                )
            }
        }
        // Caller content gets its own full-width column with the same spacing, so its items
        // stretch across the section.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            content = content,
        )
    }
}
