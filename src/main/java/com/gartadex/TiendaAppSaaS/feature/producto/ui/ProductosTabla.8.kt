package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.getFotoProductoFondo
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Card body of a product grid card: photo area on top, then name, stock and cost lines.
@Composable
private fun ColumnScope.productoGridCardContent(
    item: ProductoListadoUiResponse,
    cs: ColorScheme,
    ty: Typography,
    mostrarCostos: Boolean
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the photo whatever height the text lines leave, so the text keeps its
        // natural height. clipToBounds keeps oversized photo content inside that area.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clipToBounds()
                .background(getFotoProductoFondo(cs)),
            propagateMinConstraints = false
        ) {
            productoGridCardBoxContent(item = item, cs = cs, ty = ty)
        }
        Column(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp)
        ) {
            // Each text line is capped at one line so the text block's height stays fixed and the
            // photo area does not shrink for long names.
            AppText(item.nombre, style = ty.labelSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            AppText("Stock: ${stockConUnidad(item.stock, item.unidad)}", style = ty.labelSmall, color = cs.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The cost line is left out only when costs are shown and precioCosto is null. When
            // mostrarCostos is false the line still renders, and costoConSimbolo receives that
            // flag.
            if (mostrarCostos && item.precioCosto == null) {
            } else {
                AppText("Costo: ${costoConSimbolo(item.precioCosto, mostrarCostos)}", style = ty.labelSmall, color = cs.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
