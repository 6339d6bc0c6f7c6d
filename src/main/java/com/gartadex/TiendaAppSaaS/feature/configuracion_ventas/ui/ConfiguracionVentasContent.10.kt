package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws one section of the sales settings: a header row with an icon, a title and
// an optional subtitle, followed by the section's own content.
@Composable
private fun ColumnScope.SeccionContent(
    icono: ImageVector, titulo: String, subtitulo: String?, cs: ColorScheme,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(modifier = Modifier.padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // A null description leaves the icon out of accessibility; the title beside it carries
            // the meaning.
            AppIcon(icono, null, tint = cs.primary)
            Column {
                AppText(titulo, style = AppTheme.typography.titleSmall, color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold)
                // A null subtitle emits no text at all, so the title stands alone with no blank
                // line under it.
                if (subtitulo != null)
                    AppText(subtitulo, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
        }
        // Runs inside this inner Column, so the caller's items get its padding and sit spaceMedium
        // below the header and from each other.
        content()
    }
}
