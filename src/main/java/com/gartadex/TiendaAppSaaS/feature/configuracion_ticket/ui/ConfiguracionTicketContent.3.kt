package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Card with an icon header, a title and an optional summary, followed by the section content.
@Composable
private fun Seccion(
    icono: ImageVector,
    titulo: String,
    resumen: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(Dimens.spaceLarge)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is decorative, so it has no description; the title beside it is what
                // gets announced.
                AppIcon(icono, contentDescription = null, tint = cs.primary)
                AppSpacerH(Dimens.spaceSmall)
                // Weight 1 gives the title all remaining width, which pushes the summary to the
                // trailing edge. A long title then wraps instead of crowding the summary out.
                AppText(
                    titulo,
                    color = cs.onSurface,
                    style = AppTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
                if (resumen != null) {
                    AppText(
                        resumen,
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.labelMedium,
                    )
                }
            }
            AppSpacerV(Dimens.spaceSmall)
            // Content runs inside this Column, so its children stack below the header.
            content()
        }
    }
}

// Label above its value.
@Composable
private fun Dato(rotulo: String, valor: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        AppText(rotulo, color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelMedium)
        AppText(
            valor,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.bodyLarge,
        )
    }
}

// Label with a check icon when enabled or a faded "remove" icon when disabled.
@Composable
private fun Bool(label: String, valor: Boolean) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 keeps the icon aligned at the trailing edge whatever the label length.
        AppText(
            label,
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            style = AppTheme.typography.bodyMedium,
        )
        // The icon is the only visual sign of the value, so its description carries the state
        // ("Sí"/"No") for screen readers.
        AppIcon(
            imageVector = if (valor) AppIcons.checkCircle else AppIcons.removeCircleOutline,
            contentDescription = if (valor) "Sí" else "No",
            tint = if (valor) cs.primary else cs.onSurfaceVariant.copy(alpha = 0.4f),
        )
    }
}
