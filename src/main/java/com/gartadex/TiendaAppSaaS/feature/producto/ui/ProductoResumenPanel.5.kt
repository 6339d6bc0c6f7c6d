package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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

// Section header: an icon beside a title and a subtitle.
@Composable
fun SeccionEncabezado(icono: ImageVector, titulo: String, subtitulo: String) {
    val cs = AppTheme.colorScheme
    // Centering vertically keeps the icon level with the middle of the two-line title and subtitle
    // block rather than its top.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        // No content description is given because the title beside the icon already names the
        // section.
        AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(Dimens.iconSize), tint = cs.primary)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AppText(text = titulo, style = AppTheme.typography.labelLarge, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            // The subtitle uses onSurfaceVariant and a smaller style so it reads as secondary to
            // the title.
            AppText(text = subtitulo, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        }
    }
}
