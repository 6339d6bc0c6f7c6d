package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Small label texts shown for a supplier row inside its flow layout.
@Composable
private fun FlowRowScope.EtiquetasProveedor(extras: List<String>, cs: ColorScheme) {
    // Each label is a separate child, so the flow row wraps them individually; an empty list
    // renders nothing.
    extras.forEach {
        AppText(it, color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall)
    }
}
