package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws a small rounded label box for a column letter, highlighted when it is marked.
@Composable
private fun LetraColumna(letra: String, marcada: Boolean) {
    val cs = AppTheme.colorScheme
    // A fixed 28dp square keeps every letter box the same size, whatever the glyph width. Marked
    // boxes put full-strength primary text over primary at 10% alpha, so the letter stands out
    // against its own tint.
    Box(
        modifier = Modifier
            .size(28.dp)
            .clip(AppTheme.shapes.small)
            .background(
                if (marcada) cs.primary.copy(alpha = 0.10f)
                else cs.surfaceContainerHigh
            ),
        contentAlignment = Alignment.Center
    ) {
        AppText(
            text     = letra,
            style    = AppTheme.typography.labelLarge,
            color    = if (marcada) cs.primary else cs.onSurfaceVariant,
            fontWeight = FontWeight.Bold
        )
    }
}
