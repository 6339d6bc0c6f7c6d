package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// --- Chips auxiliares ---

@Composable
private fun ModoLinea(
    texto: String,
    elegido: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // Fixed 40dp width and full parent height; the selected fill is drawn only when elegido. The
    // same enabled flag goes to appHover, desktopPointer and clickable, so a disabled chip ignores
    // clicks.
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(40.dp)
            .background(
                if (elegido) cs.secondaryContainer else Color.Transparent
            )
            .appHover(enabled)
            .desktopPointer(enabled)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // When elegido, text uses onSecondaryContainer to match the secondaryContainer fill behind
        // it, plus SemiBold weight.
        AppText(
            texto,
            style = AppTheme.typography.labelLarge,
            color = if (elegido) cs.onSecondaryContainer else cs.onSurfaceVariant,
            fontWeight = if (elegido) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}
