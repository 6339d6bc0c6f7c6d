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
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

// Titled card that holds caller-supplied content.
@Composable
private fun BloqueFicha(
    titulo: String,
    content: @Composable ColumnScope.() -> Unit
) {
    // The title stays outside the card, spaced above it.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        TituloBloque(titulo)
        // Clip precedes background so the surface fill takes the rounded shape; padding comes last
        // so the fill spans the padded area and the content sits inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(AppTheme.colorScheme.surface)
                .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
            content = content
        )
    }
}
