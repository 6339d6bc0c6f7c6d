/*
 * Draws one on/off settings row. The caller owns the checked state and supplies the change
 * callback, so the row holds no state of its own.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// A settings row with a leading icon, a title and description stacked in the middle,
// and a switch at the end.
@Composable
internal fun Interruptor(
    icono: androidx.compose.ui.graphics.vector.ImageVector, titulo: String, descripcion: String, activo: Boolean, enabled: Boolean,
    tint: Color = AppTheme.colorScheme.primary,
    onChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(icono, null, Modifier.size(Dimens.iconSize), tint)
        // Weight 1f gives the text column all width left after the icon and switch, so the switch
        // stays at the end. The end padding adds space beyond the Row spacing, so long text
        // doesn't touch the switch.
        Column(modifier = Modifier.weight(1f).padding(end = Dimens.spaceMedium)) {
            AppText(titulo, style = AppTheme.typography.bodyMedium, fontWeight = FontWeight.Medium, color = AppTheme.colorScheme.onSurface)
            // Description sits under the title in a smaller, muted style.
            AppText(descripcion, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant)
        }
        // The switch shows activo exactly as passed, so a toggle only appears after the caller
        // updates activo from onChange. Only the switch receives enabled; the icon and text are
        // styled the same either way.
        AppSwitch(activo, onChange, enabled = enabled)
    }
}
