package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

// Draws the circular icon that marks a session's device type, tinted
// according to whether that session is the current one.
@Composable
private fun IconoDispositivo(
    deviceType: String,
    actual: Boolean,
) {
    val cs = AppTheme.colorScheme
    // A 40dp circle around a centered 22dp icon leaves (40 - 22) / 2 = 9dp of padding on each
    // side.
    Box(
        modifier =
            Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(
                    if (actual) cs.primaryContainer else cs.surfaceContainerHighest,
                ),
        contentAlignment = Alignment.Center,
    ) {
        // Tint follows the same flag as the background, pairing each "on" color with its container
        // so the icon keeps contrast in both states; no content description is passed.
        AppIcon(
            vector = iconoDispositivo(deviceType),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = if (actual) cs.onPrimaryContainer else cs.onSurfaceVariant,
        )
    }
}
