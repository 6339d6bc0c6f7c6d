package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Row with a label on the left and arbitrary content on the right.
@Composable private fun InfoFila(label: String, valor: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f makes the label take all the width left after valor, so valor always sits at
        // the right edge. Arrangement.Start therefore has no visible effect.
        AppText(
            text = label,
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        valor()
    }
}

@Composable
private fun InfoFilaTexto(label: String, valor: String, color: Color? = null, fuerte: Boolean = false) {
    InfoFila(label) {
        // A null color falls back to onSurface, and fuerte only switches Medium to Bold.
        AppText(
            text = valor,
            weight = if (fuerte) FontWeight.Bold else FontWeight.Medium,
            color = color ?: AppTheme.colorScheme.onSurface,
        )
    }
}

// Shows the row only when the visibility flag is known.
@Composable
private fun Visibilidad(label: String, visible: Boolean?) {
    // An unknown flag hides the whole row instead of guessing Sí or No, so no empty row is left.
    if (visible == null) return
    val cs = AppTheme.colorScheme
    InfoFila(label) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Icon and text always share one tint: tertiary when visible, otherwise
            // onSurfaceVariant at 50% alpha.
            Icon(
                imageVector = if (visible) Icons.Rounded.CheckCircle else Icons.Rounded.Cancel,
                contentDescription = if (visible) "Sí" else "No",
                modifier = Modifier.size(14.dp),
                tint = if (visible) cs.tertiary else cs.onSurfaceVariant.copy(alpha = 0.5f),
            )
            AppText(
                text = if (visible) "Sí" else "No",
                weight = FontWeight.Medium,
                color = if (visible) cs.tertiary else cs.onSurfaceVariant.copy(alpha = 0.5f),
            )
        }
    }
}
