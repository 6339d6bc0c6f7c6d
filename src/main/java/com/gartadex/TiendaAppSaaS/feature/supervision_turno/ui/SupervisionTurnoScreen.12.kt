package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Card content slot: hands the body a full-width modifier.
@Composable
private fun TarjetaCuerpo(cuerpo: @Composable (Modifier) -> Unit) {
    // Callers should apply this modifier to their root so the content spans the full card width.
    cuerpo(Modifier.fillMaxWidth())
}

// Card body: optional icon + title header followed by the caller's content.
@Composable
private fun TarjetaColumna(
    titulo: String?,
    icono: ImageVector,
    cs: ColorScheme,
    modifier: Modifier,
    bloque: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier.padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // With a null title the whole header row is skipped, so the icon is not drawn either and
        // icono goes unused.
        if (titulo != null) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                // The icon is decorative, so accessibility services skip it; the title text next
                // to it carries the meaning.
                AppIcon(
                    imageVector = icono,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = cs.primary,
                )
                AppText(
                    text = titulo,
                    style = AppTheme.typography.titleSmall,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // The content runs in this column's scope, so each child it emits gets the same 12.dp gap
        // as the header.
        bloque()
    }
}
