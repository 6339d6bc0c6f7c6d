package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Lays out a small icon followed by a label in a vertically centered row.
@Composable
private fun DatoAbono(icono: ImageVector, texto: String, alpha: Float) {
    val cs = AppTheme.colorScheme
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // Null description keeps screen readers from announcing the icon, so only the label beside
        // it is read.
        AppIcon(
            imageVector        = icono,
            contentDescription = null,
            modifier           = Modifier.size(12.dp),
            tint               = cs.onSurfaceVariant
        )
        // Only the label takes alpha; the icon keeps the full onSurfaceVariant tint, so at alpha 1
        // both share one color.
        AppText(
            text  = texto,
            color = cs.onSurfaceVariant.copy(alpha = alpha),
            style = AppTheme.typography.labelSmall
        )
    }
}
