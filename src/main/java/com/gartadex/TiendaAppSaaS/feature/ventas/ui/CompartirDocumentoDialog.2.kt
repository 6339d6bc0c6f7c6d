package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Tappable row that shows a destination icon, its title and subtitle, and a trailing chevron.
@Composable
private fun FilaDestino(
    icono: ImageVector,
    color: Color,
    fondo: Color,
    nombre: String,
    subtitulo: String,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // The clip comes before the hover and click modifiers so their feedback is drawn inside the
    // rounded shape. Padding comes after clickable, so the padded area is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .appHover()
            .desktopPointer(true)
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 36dp tile around the 20dp icon leaves an 8dp margin on each side: (36 - 20) / 2 = 8.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.large)
                .background(fondo),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(icono, null, Modifier.size(20.dp), color)
        }
        // Weight 1f gives the text all the remaining width, which keeps the chevron at the
        // trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            AppText(nombre, style = AppTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
            AppText(subtitulo, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
        }
        AppIcon(AppIcons.chevronRight, null, Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
    }
}
