package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Header row: tinted icon followed by a semi-bold title.
@Composable
fun Encabezado(icono: ImageVector, titulo: String, tint: Color) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The second argument is null because the title next to the icon already states the
        // meaning.
        AppIcon(icono, null, Modifier.size(20.dp), tint)
        AppText(
            titulo,
            style = AppTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = AppTheme.colorScheme.onSurface
        )
    }
}

// Empty state: faded icon above a message, centered horizontally.
@Composable
fun Vacio(icono: ImageVector, texto: String) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is drawn at 30% alpha of the variant color, so it reads as a faint backdrop and
        // the message below stays the visible content. It gets a second null argument like the
        // header icon, since the text carries the meaning.
        AppIcon(icono, null, Modifier.size(40.dp), cs.onSurfaceVariant.copy(alpha = 0.3f))
        AppText(texto, style = AppTheme.typography.bodyMedium, color = cs.onSurfaceVariant)
    }
}
