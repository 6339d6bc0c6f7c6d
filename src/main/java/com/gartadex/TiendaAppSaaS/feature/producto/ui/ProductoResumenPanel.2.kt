package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * Bloque visual de una sección (icono + título + subtítulo) seguido de una tarjeta
 * de contenido agrupando los items.
 */
@Composable
private fun SeccionResumen(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // This spacing separates only the header from the card, not the items.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        SeccionEncabezado(icono = icono, titulo = titulo, subtitulo = subtitulo)
        // Clip comes before background so the fill follows the large shape's corners. Padding
        // comes after, so it insets content inside the colored card.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(AppTheme.colorScheme.surfaceContainerLow)
                .padding(
                    horizontal = Dimens.spaceMedium,
                    vertical = Dimens.spaceSmall,
                ),
            verticalArrangement = Arrangement.Top,
        ) {
            // Items stack from the top with no spacing between them.
            content()
        }
    }
}
