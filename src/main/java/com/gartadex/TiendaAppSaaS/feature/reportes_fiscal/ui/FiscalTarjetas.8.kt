package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// FilaHerramienta: a row with an icon, a title, a description and an optional click action.
// Without an action the row is shown dimmed with a "Próximamente" badge.
@Composable
private fun FilaHerramienta(icono: ImageVector, titulo: String, descripcion: String, onClick: (() -> Unit)?) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val habilitada = onClick != null
    // One interaction source is shared by appHover and clickable, so hover and press come from the
    // same interactions; indication is null, so there is no ripple and the hover effect is the
    // only feedback.
    val fuente = remember { MutableInteractionSource() }
    // A row without an action gets no hover, click or Button role, so accessibility services do
    // not announce it as a button.
    val modOtro = if (onClick != null) Modifier.appHover(true, fuente).clickable(interactionSource = fuente, indication = null, role = Role.Button, onClick = onClick) else Modifier
    // The click modifier comes before the padding, so the padded area is part of the touch target.
    Row(
        modifier = Modifier.fillMaxWidth().then(modOtro).padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A disabled row dims the icon background to 0.5 alpha and its tint to 0.6 alpha.
        Box(
            modifier = Modifier.size(34.dp).clip(AppTheme.shapes.large)
                .background(cs.primaryContainer.copy(alpha = if (habilitada) 1f else 0.5f)),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(icon = icono, contentDescription = null, tint = cs.onPrimaryContainer.copy(alpha = if (habilitada) 1f else 0.6f))
        }
        // Weight 1f gives the text all remaining width, which keeps the chevron or badge at the
        // end of the row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AppText(titulo, style = ty.titleSmall, fontWeight = FontWeight.SemiBold, color = if (habilitada) cs.onSurface else cs.onSurfaceVariant)
            AppText(descripcion, style = ty.bodySmall, color = cs.onSurfaceVariant)
        }
        if (habilitada) {
            AppIcon(AppIcons.chevronRight, contentDescription = null, tint = cs.onSurfaceVariant)
        } else {
            AppText(
                "Próximamente",
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
                modifier = Modifier.clip(AppTheme.shapes.extraSmall).background(cs.surfaceContainerHigh).padding(horizontal = Dimens.spaceMedium, vertical = 2.dp),
            )
        }
    }
}
