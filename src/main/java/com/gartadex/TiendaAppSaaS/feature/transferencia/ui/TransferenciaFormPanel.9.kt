package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Centered hint: an icon above a short text, laid out in a padded column that fills the panel.
@Composable
private fun PanelHint(icono: ImageVector, texto: String) {
    val cs = AppTheme.colorScheme
    // Filling the panel lets Center arrangement place the hint mid-panel; the padding keeps long
    // text off the edges.
    Column(
        modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Icon and text share onSurfaceVariant so the hint reads as muted, secondary content.
        AppIcon(icono, null, Modifier.size(36.dp), tint = cs.onSurfaceVariant)
        Spacer(Modifier.height(Dimens.spaceMedium))
        // TextAlign.Center centres each wrapped line; the column's alignment only centres the text
        // block as a whole.
        AppText(texto, color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall, textAlign = TextAlign.Center)
    }
}
