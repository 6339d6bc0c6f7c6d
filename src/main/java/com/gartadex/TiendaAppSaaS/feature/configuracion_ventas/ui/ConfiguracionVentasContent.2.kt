package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Card with an icon header (title and optional subtitle) followed by the section content.
@Composable
private fun Seccion(
    icono: ImageVector,
    titulo: String,
    subtitulo: String? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        // Centering keeps the icon aligned whether the header has one line or two.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative, with no content description, so screen readers announce only
            // the title and subtitle.
            Icon(imageVector = icono, contentDescription = null, tint = cs.primary)
            Spacer(modifier = Modifier.width(8.dp))
            Column {
                AppText(text = titulo, style = AppTheme.typography.titleSmall, color = cs.onSurface)
                subtitulo?.let {
                    AppText(text = it, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
                }
            }
        }
        // Called with the card's ColumnScope receiver, so the section content stacks below the
        // header row.
        content()
    }
}

@Composable
private fun Rotulo(titulo: String, detalle: String? = null) {
    val cs = AppTheme.colorScheme
    Column {
        AppText(
            text = titulo,
            style = AppTheme.typography.labelMedium,
            color = cs.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold
        )
        // The detail shares the title's color at 80% alpha, so only weight and opacity set the two
        // lines apart.
        detalle?.let {
            AppText(
                text = it,
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant.copy(alpha = 0.8f)
            )
        }
    }
}
