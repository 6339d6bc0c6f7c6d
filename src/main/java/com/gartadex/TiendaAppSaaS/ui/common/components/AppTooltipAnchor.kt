package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme

// Escrito desde sus llamadas (el selector de tamaño de página de Transferencias): el ancla
// clicable que va dentro de un [AppTooltip].

/** Ancla de un [AppTooltip] que responde al clic. */
@Composable
fun AppTooltipAnchor(onClick: () -> Unit, content: @Composable () -> Unit) {
    Box(Modifier.clip(AppTheme.shapes.small).appHover().desktopPointer().clickable(onClick = onClick)) { content() }
}
