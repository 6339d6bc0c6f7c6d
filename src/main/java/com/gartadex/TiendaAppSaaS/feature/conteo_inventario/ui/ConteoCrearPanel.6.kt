package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * One catalogue row. The whole row is the tap target, and the checkbox only shows whether the
 * product is selected.
 */
@Composable
private fun FilaCatalogo(
    producto:   ConteoProductoUi,
    thumb:      String,
    seleccionado: Boolean,
    focused:    Boolean,
    enabled:    Boolean,
    onClick:    () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Clip comes first so the focus border and click ripple follow the small shape. Padding comes
    // last so the padded area is still clickable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary, AppTheme.shapes.small) else Modifier)
            .appHover(enabled = enabled)
            .desktopPointer(enabled = enabled)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // A null callback leaves the checkbox display-only, so taps go to the row's onClick.
        AppCheckbox(checked = seleccionado, onCheckedChange = null, enabled = enabled)
        ProductoMiniatura(nombre = producto.nombre, fotoThumbnailPath = thumb)
        // Weight gives the text the leftover width, so long names end in an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            AppText(producto.nombre, style = AppTheme.typography.bodyMedium,
                color = cs.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Products without a code show only the name line.
            producto.codigo?.let {
                AppText(it, style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant, maxLines = 1)
            }
        }
    }
}
