package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.KardexResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// One stock movement row: direction icon, movement type, quantity and before/after stock.
@Composable
fun KardexRow(kardex: KardexResumenResponse) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Direction comes from the stock change, not from the sign of cantidad. A zero change counts
    // as an inflow. For example, stock 10 → 7 gives -3 and shows as an outflow.
    val esIngreso = (kardex.stockPosterior - kardex.stockAnterior).signum() >= 0
    val fondo = if (esIngreso) cs.successGreenContainer else cs.errorContainer
    val color = if (esIngreso) cs.successGreen else cs.error
    // Only the absolute value is shown, because the +/- prefix below comes from esIngreso. For
    // example, cantidad -3 on a falling stock shows "-3", not "--3".
    val magnitud = if (kardex.cantidad.signum() < 0) Decimal.ZERO - kardex.cantidad else kardex.cantidad
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(28.dp).clip(CircleShape).background(fondo),
            contentAlignment = Alignment.Center
        ) {
            // The icon has no description because the signed quantity text already tells the
            // direction.
            AppIcon(
                if (esIngreso) AppIcons.arrowUpward else AppIcons.arrowDownward,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = color
            )
        }
        // Takes the leftover width, so the quantity column stays pinned to the end.
        Column(Modifier.weight(1f)) {
            AppText(
                tipoMovimientoTexto(kardex.tipoMovimiento),
                style = ty.bodyMedium,
                fontWeight = FontWeight.Medium,
                color = cs.onSurface,
                maxLines = 1
            )
            // The details wrap onto extra lines instead of being cut off when the row is narrow.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) { kardexFlowContent(kardex, ty, cs) }
        }
        Column(horizontalAlignment = Alignment.End) {
            AppText(
                "${if (esIngreso) "+" else "-"}${textoCantidad(magnitud)}",
                style = ty.bodyMedium.merge(TNUM),
                fontWeight = FontWeight.SemiBold,
                color = color,
                maxLines = 1
            )
            AppText(
                "${textoCantidad(kardex.stockAnterior)} → ${textoCantidad(kardex.stockPosterior)}",
                style = ty.labelSmall.merge(TNUM),
                color = cs.onSurfaceVariant,
                maxLines = 1
            )
        }
    }
}
