package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Admin role chip: shows the admin label, a system badge and the role description.
@Composable
private fun ChipAdmin(rolAdmin: RolResponse?) {
    // Clip comes before background so the fill stays inside the small shape. The border is drawn
    // with that same shape.
    Row(
        modifier            = Modifier
            .clip(AppTheme.shapes.small)
            .background(AppTheme.colorScheme.tertiaryContainer)
            .border(Dimens.borderWidth, AppTheme.colorScheme.tertiary.copy(alpha = 0.4f), AppTheme.shapes.small)
            .padding(horizontal = Dimens.spaceMedium, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        // With no content description, screen readers skip the icon and rely on the text.
        AppIcon(AppIcons.lock, contentDescription = null, modifier = Modifier.size(15.dp), tint = AppTheme.colorScheme.onTertiaryContainer)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label and badge are fixed text and never read from rolAdmin.
                AppText("ADMIN", color = AppTheme.colorScheme.onTertiaryContainer, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.labelMedium)
                Insignia("SISTEMA", AppTheme.colorScheme.tertiary, AppTheme.colorScheme.onTertiary)
            }
            // The description line appears only when the role is non-null and its description has
            // non-blank text. A null role still shows the label and badge.
            rolAdmin?.descripcion?.takeIf { it.isNotBlank() }?.let { desc ->
                AppText(
                    desc,
                    color = AppTheme.colorScheme.onTertiaryContainer.copy(alpha = 0.7f),
                    style = AppTheme.typography.labelSmall,
                )
            }
        }
    }
}
