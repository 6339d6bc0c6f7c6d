package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Row for one product that has not rotated: its thumbnail, name, category,
// stalled value and current stock.
@Composable
private fun SinRotarFila(item: SinRotarItem) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProductoMiniatura(
            item.nombre,
            item.urlThumbnail,
            false
        )

        // Weight 1 gives this column whatever width is left after the thumbnail and the value
        // column, so the value and stock stay at their natural width and are never squeezed by a
        // long name.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // One line with an ellipsis keeps every row the same height however long the name is.
            AppText(item.nombre, style = ty.bodyMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // With no category the line is left out entirely rather than shown blank.
            item.categoriaNombre?.let {
                AppText(it, style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
        }

        Column(horizontalAlignment = Alignment.End) {
            AppText(
                formatCurrencyWithSymbol(item.valorParado),
                style = ty.bodyMedium.merge(TNUM),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold
            )
            AppText("stock ${formatCantidad(item.stockActual)}", style = ty.labelSmall, color = cs.onSurfaceVariant)
        }
    }
}
