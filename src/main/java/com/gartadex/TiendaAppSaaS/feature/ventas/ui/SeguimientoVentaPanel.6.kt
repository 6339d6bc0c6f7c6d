package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// A labelled row with an icon, a label and a value; shows nothing when the value is blank.
@Composable
private fun MetaRow(
    icono: ImageVector,
    label: String,
    valor: String?,
    valorColor: Color? = null
) {
    // Returning here emits nothing at all, not even the vertical padding, so optional fields can
    // be passed without checks.
    if (valor.isNullOrBlank()) return
    val colorScheme = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // A null contentDescription leaves the label text to carry the meaning. The 1.dp top
        // padding nudges the icon down, since the row aligns children to the top.
        AppIcon(
            icono = icono,
            contentDescription = null,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(Dimens.ventaInfoIconSize),
            tint = colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        )
        // Weight 1f gives the label the leftover width and pushes the value to the end.
        AppText(
            label,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.bodySmall,
            color = colorScheme.onSurfaceVariant
        )
        // Capping the value at 220.dp makes long values wrap, right-aligned, instead of squeezing
        // the label out. A null valorColor falls back to onSurface.
        AppText(
            valor,
            modifier = Modifier.widthIn(max = 220.dp),
            style = AppTheme.typography.bodySmall,
            color = valorColor ?: colorScheme.onSurface,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End
        )
    }
}
