package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

/**
 * Shared by the header's image cell and the shimmer's fixed column, so both reserve the same 56 dp
 * and the weighted columns start at the same offset.
 */
private val ANCHO_IMAGEN: Dp = 56.dp

// Fixed image column followed by the weighted columns of the current layout.
private fun columnasShimmerCombo(compacta: Boolean): List<ColumnaShimmer> {
    val col = ColumnasCombo(compacta)
    val fijos =
        listOf(
            ColumnaShimmer.Ancho(ANCHO_IMAGEN),
        )
    val pesos =
        if (compacta) {
            listOf(col.nombre, col.codigo, col.precio, col.estado)
        } else {
            listOf(col.nombre, col.codigo, col.etiqueta, col.precio, col.estado)
        }

    // Keeps the header's left-to-right order: image, nombre, codigo, optional etiqueta, precio,
    // estado. Reordering either list misaligns the placeholders with the header labels.
    return fijos + pesos.map { w -> ColumnaShimmer.Peso(w) }
}

@Composable
private fun ComboTableHeader(
    col: ColumnasCombo,
) {
    val estilo =
        AppTheme.typography.labelSmall.copy(
            fontWeight = FontWeight.Bold,
        )
    val color = AppTheme.colorScheme.onSurfaceVariant

    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .background(AppTheme.colorScheme.surfaceContainerLow)
                .padding(
                    horizontal = Dimens.spaceLarge,
                ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.width(ANCHO_IMAGEN),
            contentAlignment = Alignment.CenterStart,
        ) {
            AppIcon(
                imageVector = AppIcons.image,
                contentDescription = "Imagen",
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = color,
            )
        }
        AppText("COMBO", Modifier.weight(col.nombre), color, maxLines = 1, style = estilo)
        AppText(
            "CÓDIGO",
            Modifier.weight(col.codigo),
            color,
            maxLines = 1,
            style = estilo,
            textAlign = TextAlign.Center,
        )
        // The compact layout drops ETIQUETA, the same column columnasShimmerCombo leaves out, so
        // the remaining weights share the row width.
        if (!col.compacta) {
            AppText("ETIQUETA", Modifier.weight(col.etiqueta), color, maxLines = 1, style = estilo)
        }
        AppText(
            "PRECIO",
            Modifier.weight(col.precio),
            color,
            maxLines = 1,
            style = estilo,
            textAlign = TextAlign.End,
        )
        AppText(
            "ESTADO",
            Modifier.weight(col.estado),
            color,
            maxLines = 1,
            style = estilo,
            textAlign = TextAlign.Center,
        )
    }
    // Emitted after the Row, not inside it, so the divider lands in the caller's layout under the
    // header instead of becoming another weighted cell.
    AppDivider()
}
