package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Settings section card: a header row with icon, title and optional summary,
// followed by the section's own content.
@Composable
private fun Seccion(
    icono: ImageVector,
    titulo: String,
    resumen: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cs     = MaterialTheme.colorScheme
    AppElevatedCard {
        Column(
            Modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppIcon(icono, null, tint = cs.primary)
                // Weight 1f lets the title take all space left over, which pushes the summary to
                // the row's end edge.
                AppText(titulo, Modifier.weight(1f), style = AppTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold, color = cs.onSurface)
                // With a null summary nothing is drawn, and the title fills the row after the
                // icon.
                resumen?.let {
                    AppText(it, style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
                }
            }
            // This spacer sits on top of the column's own spacedBy gap, so the header is separated
            // from the content by twice Dimens.spaceSmall, while other children get a single gap.
            Spacer(Modifier.height(Dimens.spaceSmall))
            content()
        }
    }
}
