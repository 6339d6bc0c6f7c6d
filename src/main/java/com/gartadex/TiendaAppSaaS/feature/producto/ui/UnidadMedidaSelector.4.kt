package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * One row of the unit picker: abbreviation badge, label with detail line, and a check icon when
 * the row is the chosen one.
 */
@Composable
private fun UnidadFila(
    u: UnidadMedidaComboResponse,
    resaltada: Boolean,
    elegida: Boolean,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // Padding comes after clickable, so taps on the padded edge still select the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .filaSelector(resaltada = resaltada, elegida = elegida)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.small)
                .background(cs.primary.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center
        ) {
            // Up to four characters of the abbreviation, or a dash when there is none
            AppText(
                u.abreviatura?.take(4).orEmpty().ifBlank { "—" },
                style = AppTheme.typography.labelSmall,
                color = cs.primary,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
        // Weight makes the text column take the leftover width, so a long label ellipsizes instead
        // of pushing the check icon out.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                u.etiqueta,
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Joins only non-blank parts, e.g. abreviatura "kg" and codigoSistema "KGM" give "kg,
            // Código KGM"; with just the code it is "Código KGM".
            val detalle = listOfNotNull(
                u.abreviatura?.takeIf { it.isNotBlank() },
                u.codigoSistema?.takeIf { it.isNotBlank() }?.let { "Código $it" }
            ).joinToString(", ")
            // With neither part present the second line is skipped, leaving only the label.
            if (detalle.isNotEmpty()) {
                AppText(
                    detalle,
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant
                )
            }
        }
        if (elegida) {
            AppIcon(
                imageVector = AppIcons.checkCircle,
                contentDescription = "Elegida",
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.primary
            )
        }
    }
}
