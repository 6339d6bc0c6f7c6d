package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoProductoFondo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * One result row: a thumbnail, the name with optional secondary and stock labels, and the price.
 * marcada highlights the row, and atenuada dims it without disabling clicks.
 */
@Composable
private fun FilaResultado(
    nombre: String,
    imagen: String?,
    precio: String,
    secundaria: String?,
    existencia: String?,
    marcada: Boolean,
    atenuada: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(Modifier.fillMaxWidth()) {
        // Background and border come before padding, so the highlight covers the padded area.
        // alpha sits after them, so only the content is dimmed and a marked row keeps its
        // full-strength highlight. clickable also precedes padding, so the whole row reacts to
        // clicks.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (marcada) cs.primaryContainer.copy(alpha = 0.55f) else Color.Transparent)
                .then(if (marcada) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
                .appHover()
                .clickable(onClick = onClick)
                .alpha(if (atenuada) 0.55f else 1f)
                .padding(horizontal = 14.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Miniatura del producto; sin imagen se muestra un icono genérico
            AppSurface(Modifier.size(36.dp), AppTheme.shapes.medium, cs.fotoProductoFondo) {
                if (imagen != null) {
                    AppImage(path = imagen, modifier = Modifier.fillMaxSize())
                } else {
                    Icon(Icons.Default.Inventory2, contentDescription = nombre, tint = cs.onSurfaceVariant)
                }
            }
            // weight(1f) gives the text column only the space left over, so the price always stays
            // visible. A long name is cut to one line with an ellipsis.
            Column(Modifier.weight(1f)) {
                AppText(
                    nombre,
                    style = ty.bodySmall,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A null label is simply left out. If both labels are null, this row stays
                    // empty.
                    secundaria?.let {
                        AppText(
                            it,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 1,
                        )
                    }
                    existencia?.let {
                        AppText(
                            it,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 1,
                        )
                    }
                }
            }
            AppText(
                precio,
                style = ty.bodySmall,
                fontWeight = FontWeight.Bold,
                color = cs.primary,
                maxLines = 1,
            )
        }
        // The divider sits outside the highlighted Row, so it never gets the marked tint.
        AppDivider()
    }
}
