package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.panelNeutro
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

// Drop zone panel with an outline drawn behind it, an optional badge with an
// upload icon when large, and a slot for the content.
@Composable
private fun ZonaSoltar(
    modifier: Modifier,
    grande: Boolean,
    content: @Composable ColumnScope.() -> Unit
) {
    val colors = AppTheme.colorScheme
    val trazo = colors.outlineVariant
    // Keyed on the outline colour so the draw lambda stays the same object across recompositions
    // and is rebuilt only when the theme colour changes.
    val dibujo = remember(trazo) {
        { drawScope: DrawScope ->
            with(drawScope) { drawRoundRect(color = trazo, style = Stroke(width = 1.dp.toPx())) }
        }
    }
    // Clip comes before background so the fill takes the large shape, and drawBehind follows
    // background so the outline is painted over the fill. Padding is last so it insets only the
    // content, never the outline.
    Column(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(colors.panelNeutro)
            .drawBehind(dibujo)
            .padding(horizontal = if (grande) 32.dp else Dimens.spaceLarge, vertical = if (grande) 28.dp else Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The upload badge appears only in the large variant.
        if (grande) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(AppTheme.badgeShape)
                    .background(colors.surface),
                contentAlignment = Alignment.Center
            ) {
                AppIcon(AppIcons.FileUpload, contentDescription = null, modifier = Modifier.size(28.dp), tint = colors.onSurfaceVariant)
            }
        }
        // Caller content sits below the badge, centred, with spaceMedium between children.
        content()
    }
}
