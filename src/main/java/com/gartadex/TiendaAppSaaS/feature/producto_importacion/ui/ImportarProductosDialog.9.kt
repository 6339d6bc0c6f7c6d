package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Drop overlay: a tinted full-screen box with a framed upload icon and two captions.
@Composable
private fun CapaSoltar() {
    val color = AppTheme.colorScheme
    // Read here because the drawBehind lambda runs in DrawScope, which cannot read the composable
    // theme.
    val colorTrazo = color.primary
    // Padding comes before drawBehind, so the dashed frame is inset by spaceExtraLarge from the
    // tinted edges. The frame is drawn at the padded bounds rather than at the screen edge.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color.surface.copy(alpha = 0.94f))
            .padding(Dimens.spaceExtraLarge)
            .drawBehind {
                // Dashed frame around the drop area
                drawRoundRect(
                    color = colorTrazo,
                    style = Stroke(
                        width = 2.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(10.dp.toPx(), 8.dp.toPx())),
                    ),
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        // The 10dp dash and 8dp gap are converted with toPx inside the draw scope, so they scale
        // with screen density.
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(AppTheme.badgeShape)
                    .background(color.primary.copy(alpha = 0.10f)),
                contentAlignment = Alignment.Center,
            ) {
                // No content description, since the captions below already state what the overlay
                // is for.
                AppIcon(
                    AppIcons.fileUpload,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = color.primary,
                )
            }
            AppText("Suelta el archivo para importarlo", color = color.onSurface, style = AppTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            AppText("Excel (.xlsx) o CSV", style = AppTheme.typography.bodySmall, color = color.onSurfaceVariant)
        }
    }
}
