package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Shows a label above its value; fuerte switches weight and text style together, so a value is
 * either SemiBold bodyLarge or Normal bodyMedium.
 */
@Composable
private fun Dato(rotulo: String, valor: String, fuerte: Boolean = true) {
    val cs = AppTheme.colorScheme
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        AppText(text = rotulo, color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium)
        AppText(text = valor, color = cs.onSurface,
            fontWeight = if (fuerte) FontWeight.SemiBold else FontWeight.Normal,
            style = if (fuerte) AppTheme.typography.bodyLarge else AppTheme.typography.bodyMedium)
    }
}

@Composable
private fun Bool(label: String, valor: Boolean) {
    val cs = AppTheme.colorScheme
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the label take all leftover width, keeping the icon at the row's right
        // edge.
        AppText(label, modifier = Modifier.weight(1f), color = cs.onSurface, style = AppTheme.typography.bodyMedium)
        // The state is shown only by this icon, so its description speaks "Sí" or "No"; false is
        // dimmed to 40% alpha.
        AppIcon(
            imageVector = if (valor) AppIcons.checkCircle else AppIcons.removeCircleOutline,
            contentDescription = if (valor) "Sí" else "No",
            tint = if (valor) cs.primary else cs.onSurfaceVariant.copy(alpha = 0.4f)
        )
    }
}
