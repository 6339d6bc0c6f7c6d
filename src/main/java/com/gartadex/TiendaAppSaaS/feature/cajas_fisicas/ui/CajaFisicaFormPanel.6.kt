package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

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

/**
 * Default colours come from AppTheme, which works because composable default arguments are
 * evaluated during composition. The background is softened to 35% alpha.
 */
@Composable
private fun Nota(
    texto: String,
    fondo: Color = AppTheme.colorScheme.secondaryContainer.copy(alpha = 0.35f),
    color: Color = AppTheme.colorScheme.onSecondaryContainer,
) {
    // Modifier order matters here: clip comes before background so the fill follows the rounded
    // shape, and padding comes after so the spacing sits inside the filled area.
    AppText(
        text = texto,
        style = AppTheme.typography.bodySmall,
        color = color,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .padding(Dimens.spaceLarge),
    )
}

/**
 * Bloque de aviso con icono + título + líneas de apoyo.
 */
@Composable
private fun AvisoBloque(
    icono: ImageVector,
    titulo: String,
    textos: List<String>,
    fondo: Color,
    color: Color,
) {
    // With an empty textos list only the icon and title row is drawn.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // A null description marks the icon as decorative, since the title beside it carries
            // the meaning.
            AppIcon(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = color,
            )
            AppText(
                text = titulo,
                style = AppTheme.typography.titleSmall,
                color = color,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // La primera línea va con el color pleno; las siguientes, atenuadas.
        textos.forEachIndexed { i, t ->
            AppText(
                text = t,
                style = AppTheme.typography.bodySmall,
                color = if (i == 0) color else color.copy(alpha = 0.85f),
            )
        }
    }
}
