package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

/** Contador [ − | n | + ]; [puedeSubir]=false atenúa el "+". */
@Composable
private fun Contador(
    cantidad: Double,
    onBajar: () -> Unit,
    onSubir: () -> Unit,
    puedeSubir: Boolean = true,
    invalida: Boolean = false
) {
    val c = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The "−" button is always enabled, so this component never enforces a lower bound;
        // onBajar has to clamp it.
        BotonPaso(AppIcons.Remove, primario = false, enabled = true, onClick = onBajar)
        AppText(
            text = formatCantidad(cantidad),
            style = AppTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            color = if (invalida) c.error else c.onSurface,
            modifier = Modifier.widthIn(min = 56.dp).padding(horizontal = 8.dp)
        )
        // Only "+" can be disabled, through puedeSubir.
        BotonPaso(AppIcons.Add, primario = true, enabled = puedeSubir, onClick = onSubir)
    }
}

/**
 * A 36dp step button. primario picks the filled primary colors.
 */
@Composable
private fun BotonPaso(icono: ImageVector, primario: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val c = AppTheme.colorScheme
    Box(
        modifier = Modifier
            .size(36.dp)
            .alpha(if (enabled) 1f else 0.4f)
            .clip(AppTheme.sidebarToggleShape)
            .background(if (primario) c.primary else c.surfaceVariant)
            .appHover(enabled = enabled)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        AppIcon(
            icono, null, modifier = Modifier.size(18.dp),
            tint = if (primario) c.onPrimary else c.onSurfaceVariant
        )
    }
}
