package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Helpers that draw the shift status content and a small labelled tag.

@Composable
private fun RowScope.VerTurnoContenido(pausada: Boolean) {
    // Callable only inside a Row, through the RowScope receiver. Shows a pause icon while pausada
    // is true and a play icon otherwise.
    AppIcon(
        if (pausada) AppIcons.pauseCircle else AppIcons.playCircle,
        null,
        Modifier.size(Dimens.smallIconSize)
    )
    Spacer(Modifier.width(6.dp))
    AppText("Ver turno")
}

@Composable
private fun Etiqueta(texto: String, icono: ImageVector, fondo: Color, color: Color) {
    // Clip comes before background so the fill follows the rounded shape, and padding comes after
    // background so the fill also covers the padded area.
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(fondo)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The same color tints both the icon and the text.
        AppIcon(icono, null, Modifier.size(13.dp), color)
        AppText(texto, style = AppTheme.typography.labelSmall, color = color)
    }
}
