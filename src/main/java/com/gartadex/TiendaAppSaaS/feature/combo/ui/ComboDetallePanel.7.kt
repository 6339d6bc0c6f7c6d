package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.NivelComboResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * One card per level, in list order, all looking up thumbnails in the same map.
 */
@Composable
private fun SurtidoNiveles(
    niveles: List<NivelComboResponse>,
    thumbs: Map<Long, String>
) {
    val cs = AppTheme.colorScheme
    AppText(
        text = "Niveles del surtido (${niveles.size})",
        color = cs.onSurface,
        style = AppTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold
    )
    // The heading above still renders, showing a count of 0; the early return only skips the
    // cards.
    if (niveles.isEmpty()) {
        AppText("Este surtido aún no tiene niveles.", color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodyMedium)
        return
    }
    for (n in niveles) {
        NivelDetalleCard(n, thumbs)
    }
}

/** Un nivel: nombre, precio de venta y las figuras que lo componen. */
@Composable
private fun NivelDetalleCard(nivel: NivelComboResponse, thumbs: Map<Long, String>) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceContainerLow)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name the leftover width, keeping the price at the row's end.
            AppText(nivel.nombre, Modifier.weight(1f), cs.onSurface, style = ty.titleSmall,
                fontWeight = FontWeight.Bold)
            AppText(formatCurrencyWithSymbol(nivel.precioVenta), color = cs.primary,
                style = ty.titleMedium.merge(TNUM), fontWeight = FontWeight.Bold)
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            // Only multipliers above 1 get a chip, so a level whose figures all have multiplicador
            // 1 or less leaves this row empty.
            nivel.figuras.forEach { f ->
                if (f.multiplicador > 1) {
                    AppText("x${f.multiplicador}", color = AppTheme.colorScheme.primary,
                        style = AppTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                }
            }
        }
        AppDivider()
        // Counts figure entries, not units: figures marked x3 and x1 still read "Productos (2)".
        AppText("Productos (${nivel.figuras.size})", color = cs.onSurfaceVariant,
            style = ty.labelMedium, fontWeight = FontWeight.SemiBold)
        for (figura in nivel.figuras) {
            // A productoId with no entry in thumbs passes null as the thumbnail.
            FiguraDetalleRow(figura, thumbs[figura.productoId])
        }
    }
}
