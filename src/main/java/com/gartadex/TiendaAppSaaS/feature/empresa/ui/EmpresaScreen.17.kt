package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

// Read-only theme color field: an icon, a label with a short description
// and a swatch showing the seed color (or the default surface color).
@Composable
private fun ColorTemaReadOnlyField(
    colorSeed: String?,
) {
    val colorScheme = AppTheme.colors
    // When parsing yields null, color stays null. That one value picks both the description text
    // and the swatch fill, so the two always agree.
    val color = parseHexColorOrNull(colorSeed)?.let(::Color)

    SeccionEmpresa {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative; the label below names the field.
            AppIcon(
                icon = AppIcons.storefront,
                contentDescription = null,
                tint = colorScheme.onSurfaceVariant,
            )
            // weight(1f) gives the text all remaining width, keeping the fixed 30dp swatch at the
            // row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    text = "Color del tema",
                    color = colorScheme.onSurface,
                    style = AppTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                AppText(
                    text = if (color != null) {
                        "El sistema lo armoniza con toda la app para generar sus distintas tonalidades."
                    } else {
                        "Tema por defecto de Gartadex, sin color de semilla personalizado."
                    },
                    color = colorScheme.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                )
            }
            // Clip comes before background so the fill follows the rounded shape. The border
            // reuses the same shape so the outline lines up, and the divider-colored edge keeps
            // the swatch visible when its color is close to the surface.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(shape = AppTheme.shapes.large)
                    .background(color ?: colorScheme.surfaceContainerHigh)
                    .border(
                        width = Dimens.borderWidth,
                        color = appDividerColor,
                        shape = AppTheme.shapes.large,
                    )
            )
        }
    }
}
