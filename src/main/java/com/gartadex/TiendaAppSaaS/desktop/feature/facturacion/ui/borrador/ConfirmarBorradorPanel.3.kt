package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Card telling the user that the sale stays as pure credit with no immediate charge.
// It draws an icon next to a short heading and an explanatory line.
@Composable
private fun CreditoPuroInfo() {
    val cd = AppTheme.colorScheme
    // Modifier order matters here: clip comes before background so the fill takes the large
    // rounded shape, and padding comes after background so the inset stays inside the colored
    // area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cd.secondaryContainer)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null because the heading beside it carries the meaning, so screen
        // readers skip the icon.
        AppIcon(AppIcons.checkCircle, contentDescription = null, tint = cd.onSecondaryContainer, modifier = Modifier.size(20.dp))
        Column {
            AppText("Crédito puro — sin cobro inmediato", style = AppTheme.typography.bodySmall, color = cd.onSecondaryContainer, fontWeight = FontWeight.SemiBold)
            // Alpha 0.8 mutes the explanatory line beneath the heading.
            AppText("El saldo quedará pendiente en la cuenta del cliente.", style = AppTheme.typography.labelSmall, color = cd.onSecondaryContainer.copy(alpha = 0.8f))
        }
    }
}
