package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.FiguraNivelResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * One row per figure: thumbnail, name and presentation details, then the default quantity.
 */
@Composable
private fun FiguraDetalleRow(
    figura: FiguraNivelResponse,
    thumb: String?
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        ComboMiniatura(
            urlImagen = thumb,
            nombreProducto = figura.nombreProducto,
            size = 40.dp
        )
        // The middle column takes all leftover width, which keeps the quantity pinned to the row's
        // end however long the texts are.
        Column(modifier = Modifier.weight(1f)) {
            // Línea principal: nombre del producto + "inactiva" si corresponde.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // weight with fill = false lets a long name shrink and end in an ellipsis so the
                // "inactiva" label keeps its room, without stretching a short name across the row.
                AppText(
                    text = figura.nombreProducto ?: "Producto #${figura.productoId}",
                    color = if (figura.activa) cs.onSurface else cs.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = ty.bodyMedium,
                    modifier = Modifier.weight(1f, fill = false)
                )
                // Inactive figures get a dimmed name plus this label in the error color.
                if (!figura.activa) {
                    AppText(
                        text = "inactiva",
                        color = cs.error,
                        style = ty.labelSmall
                    )
                }
            }
            // Línea secundaria: badge de presentación (+ hint si no coincide) y
            // precio de referencia.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // A null presentation name is shown as "Unidad".
                AppText(
                    text = figura.nombrePresentacion ?: "Unidad",
                    color = cs.primary,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = ty.labelSmall
                )
                // The info icon appears only when the figure's unit doesn't match; a matching unit
                // shows no hint.
                if (!figura.unidadCoincide) {
                    AppTooltip(text = "Otra unidad") {
                        Icon(
                            imageVector = Icons.Outlined.Info,
                            contentDescription = "Otra unidad",
                            tint = cs.onSurfaceVariant,
                            modifier = Modifier.size(12.dp)
                        )
                    }
                }
                // With no reference price, the price text is left out entirely instead of showing
                // zero or a placeholder.
                figura.precioReferencia?.let { precio ->
                    AppText(
                        text = "${formatCurrencyWithSymbol(precio)} c/u",
                        color = cs.onSurfaceVariant,
                        style = ty.labelSmall.merge(TNUM)
                    )
                }
            }
        }
        // Columna CANTIDAD: "×N" al final de la fila.
        AppText(
            text = "×${formatoCantidad(figura.cantidadDefault)}",
            color = cs.onSurface,
            fontWeight = FontWeight.Bold,
            style = ty.bodyMedium.merge(TNUM)
        )
    }
}
