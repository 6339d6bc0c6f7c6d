package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.border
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

@Composable
private fun DatoPresentacion(icono: ImageVector, texto: String) {
    val c = AppTheme.colorScheme
    Row(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the text beside it carries the meaning.
        AppIcon(
            imageVector = icono, contentDescription = null,
            modifier = Modifier.size(14.dp), tint = c.onSurfaceVariant.copy(alpha = 0.7f),
        )
        AppText(
            texto,
            style = AppTheme.typography.bodySmall.merge(TNUM),
            color = c.onSurfaceVariant, maxLines = 1,
        )
    }
}

@Composable
private fun CodigoBarrasPildora(codigo: String, variante: String?, color: Color? = null) {
    val c = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .border(1.dp, appDividerColor, AppTheme.shapes.small)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot appears only when a color is passed; a null color leaves the pill with just the
        // code and variant.
        if (color != null) {
            ColorVariantePunto(color, tamano = 8.dp)
        }
        // Monospace keeps each character of the code the same width.
        AppText(
            codigo,
            style = AppTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
            color = c.onSurface, maxLines = 1,
        )
        // Only the variant label gets an ellipsis, so a long variant is shortened before the code
        // is.
        if (variante != null) {
            AppText(
                variante,
                style = AppTheme.typography.labelSmall,
                color = c.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
