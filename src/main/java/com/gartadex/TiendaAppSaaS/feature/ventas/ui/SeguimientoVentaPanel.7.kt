package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun InfoBox(
    titulo: String,
    contenido: String?,
    icono: ImageVector,
    bg: Color,
    labelColor: Color,
    textColor: Color,
    subtitulo: String? = null,
    subContenido: String? = null,
) {
    // A missing or blank main content hides the whole box, subtitle included, so callers can pass
    // optional fields without checking them first.
    if (contenido.isNullOrBlank()) return
    val ty = AppTheme.typography
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(bg)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description because the title text beside it carries the
            // meaning.
            AppIcon(icono, null, modifier = Modifier.size(12.dp), tint = labelColor)
            AppText(
                titulo.uppercase(),
                color = labelColor,
                fontWeight = FontWeight.Medium,
                style = ty.labelSmall,
            )
        }
        // The early return above guarantees a non-null value here, so no null check is needed.
        AppText(contenido, Modifier.padding(top = 2.dp), textColor, style = ty.bodySmall)
        if (subtitulo != null) {
            // The subtitle label and its content appear only together: a subtitle with no
            // non-blank content shows nothing.
            if (!subContenido.isNullOrBlank()) {
                AppText(
                    subtitulo.uppercase(),
                    Modifier.padding(top = 6.dp),
                    labelColor,
                    fontWeight = FontWeight.Medium,
                    style = ty.labelSmall,
                )
                AppText(subContenido, Modifier.padding(top = 2.dp), textColor, style = ty.bodySmall)
            }
        }
    }
}
