package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboComponenteResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// One row of a combo's component: thumbnail, name, presentation,
// quantity and reference price.
@Composable
private fun ComponenteRow(comp: ComboComponenteResponse, thumb: String?) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ComboMiniatura(thumb, comp.nombreProducto, 44.dp)
        // Weight 1f gives the name column all leftover width, so the quantity and price column
        // keeps its natural width at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            // A missing product name falls back to the product id so the row is never blank;
            // inactive products are dimmed and struck through.
            AppText(
                comp.nombreProducto ?: "Producto #${comp.productoId}",
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = if (comp.activo) AppTheme.colorScheme.onSurface else AppTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.bodyMedium.copy(
                    textDecoration = if (comp.activo) null else TextDecoration.LineThrough,
                ),
            )
            // The presentation line is shown only when the component has one.
            comp.nombrePresentacion?.let {
                AppText(it, style = AppTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.primary, maxLines = 1)
            }
            // This label repeats the inactive state in words, alongside the strike-through.
            if (!comp.activo) {
                AppText("Producto inactivo", style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.error)
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            AppText("×${formatoCantidad(comp.cantidad)}", style = AppTheme.typography.titleSmall.merge(TNUM), color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
            // With no reference price, an em dash stands in so the price column never renders
            // empty.
            AppText(comp.precioReferencia?.formatCurrencyWithSymbol() ?: "—", style = AppTheme.typography.labelSmall.merge(TNUM), color = AppTheme.colorScheme.onSurfaceVariant)
        }
    }
}
