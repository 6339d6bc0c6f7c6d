package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

private val ESTILO_COSTO = TNUM

fun columnasShimmerProducto(compacta: Boolean): List<ColumnaShimmer> {
    val col = ColumnasProducto(compacta)
    // Compact mode keeps the first four columns. Both lists must stay in step with the
    // !col.compacta branch in ProductoTableHeader, or shimmer widths will not line up with the
    // header.
    val fs = if (compacta) listOf(
        col.nombre, col.codigo, col.stock, col.costo
    )
    else listOf(
        col.nombre, col.codigo, col.stock, col.costo, col.categoria, col.estado
    )
    // Only the weighted columns become shimmer entries, in the same order as the header. The
    // fixed-width image column has no Peso entry here.
    return fs.map { ColumnaShimmer.Peso(it) }
}

// ── Cabecera ───────────────────────────────────────────────────────────────

@Composable
private fun ProductoTableHeader(col: ColumnasProducto) {

    val estilo = AppTheme.typography.labelSmall.copy(
        fontWeight = FontWeight.Bold
    )

    val color = AppTheme.colorScheme.onSurfaceVariant

    // The header is at least controlHeight tall. End padding only, so the image column starts
    // flush at the left edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(end = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Imagen
        Box(
            modifier = Modifier
                .width(Dimens.productoMiniaturaColumnWidth),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(
                icon = AppIcons.image,
                contentDescription = "Imagen",
                color = color,
                modifier = Modifier.size(Dimens.smallIconSize)
            )
        }

        // Nombre
        AppText(
            text = "NOMBRE",
            modifier = Modifier
                .weight(col.nombre),
            color = color,
            style = estilo,
            maxLines = 1,
        )

        // Código
        AppText(
            text = "CÓDIGO",
            modifier = Modifier
                .weight(col.codigo),
            color = color,
            style = estilo,
            maxLines = 1,
            textAlign = TextAlign.Center
        )

        // Stock
        AppText(
            text = "STOCK",
            modifier = Modifier
                .weight(col.stock),
            color = color,
            style = estilo,
            maxLines = 1,
        )

        // Costo
        AppText(
            text = "COSTO (Q)",
            modifier = Modifier
                .weight(col.costo),
            color = color,
            style = estilo,
            maxLines = 1,
            textAlign = TextAlign.Center
        )

        // Categoría and Estado are dropped in compact mode. Their weights are then unused, so the
        // four remaining columns share the row width.
        if (!col.compacta) {

            // Categoría
            AppText(
                text = "CATEGORÍA",
                modifier = Modifier
                    .weight(col.categoria),
                color = color,
                style = estilo,
                maxLines = 1
            )

            // Estado
            AppText(
                text = "ESTADO",
                modifier = Modifier
                    .weight(col.estado),
                color = color,
                style = estilo,
                maxLines = 1,
                textAlign = TextAlign.Center
            )
        }
    }

    // The divider is emitted after the Row as a sibling, not inside it. The caller's layout
    // therefore decides where it sits, and a vertical container puts it below the header.
    AppDivider()
}
