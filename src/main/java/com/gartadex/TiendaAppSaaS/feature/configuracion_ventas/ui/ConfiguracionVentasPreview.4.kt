package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun CampoMock(etiqueta: String, valor: String, atenuado: Boolean) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(Dimens.borderWidth, cs.outlineVariant, AppTheme.shapes.medium)
            .padding(horizontal = Dimens.spaceMedium, vertical = 5.dp),
    ) {
        AppText(
            text = etiqueta,
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
        )
        AppText(
            text = valor,
            style = AppTheme.typography.labelMedium,
            color = if (atenuado) cs.onSurfaceVariant.copy(alpha = 0.5f) else cs.onSurface,
        )
    }
}

@Composable
private fun BotonMock(texto: String, icono: ImageVector, principal: Boolean) {
    val cs = AppTheme.colorScheme
    // Clip comes before background so the fill follows the medium shape's rounded corners instead
    // of a rectangle.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(if (principal) cs.primary else cs.secondaryContainer)
            .padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon is decorative, so contentDescription is null; the text beside it carries the label.
        // Tint and text color use the same on-color pair as the background for contrast.
        AppIcon(
            icon = icono,
            contentDescription = null,
            tint = if (principal) cs.onPrimary else cs.onSecondaryContainer,
            modifier = Modifier.size(14.dp),
        )
        Spacer(Modifier.width(6.dp))
        AppText(
            text = texto,
            style = AppTheme.typography.labelMedium,
            color = if (principal) cs.onPrimary else cs.onSecondaryContainer,
            fontWeight = if (principal) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
