package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.ui.contextoBonificacion
import com.gartadex.TiendaAppSaaS.feature.compra.ui.esTotalReferencial
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CostoUnitario
import com.gartadex.TiendaAppSaaS.feature.compra.ui.FaltanteLinea
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.HistorialCostoProductoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppDashedDivider

@Composable
fun HistorialCostoCard(item: HistorialCostoProductoResponse) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val l = item.linea

    // Requires at least 10 characters so the fixed substrings below cannot throw; any shorter or
    // null value shows "—" for day, month and year.
    val fecha = item.fechaDocumento?.takeIf { it.length >= 10 }
    val meses = listOf("ENE","FEB","MAR","ABR","MAY","JUN","JUL","AGO","SEP","OCT","NOV","DIC")
    // Reads characters 5–6 of a "yyyy-MM-dd" string as the month; a non-numeric value or one
    // outside 1–12 falls back to "—" through getOrNull.
    val mes   = fecha?.substring(5, 7)?.toIntOrNull()?.let { meses.getOrNull(it - 1) } ?: "—"
    // Characters 2–3 are the two-digit year, shown after an apostrophe, as in "'24".
    val anno  = fecha?.substring(2, 4) ?: "—"
    val dia   = fecha?.substring(8, 10) ?: "—"

    val contexto = contextoBonificacion(l)
    // Only a positive discount is shown; zero or negative hides the label.
    val descuento = l.descuentoComercial.takeIf { it.signum() > 0 }
    // Blank strings count as absent, so they never add the extras row.
    val motivo = l.motivoLinea?.takeIf { it.isNotBlank() }
    val vence = l.fechaVencimientoReferencial?.takeIf { it.isNotBlank() }
    val referencial = esTotalReferencial(l)

    // IntrinsicSize.Min gives the row a measured height, so the date column and the 1dp divider
    // can fillMaxHeight to match the taller right column.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .border(0.5.dp, cs.outlineVariant, AppTheme.shapes.large),
        verticalAlignment = Alignment.Top
    ) {
        // The fixed width keeps the divider at the same horizontal position on every card.
        Column(
            modifier = Modifier
                .width(Dimens.productoHistorialFechaWidth)
                .fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            AppText(
                text = dia,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = ty.headlineMedium
            )
            AppText(
                text = mes,
                color = cs.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = ty.labelSmall
            )
            AppText(
                text = "'$anno",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall.copy(fontFamily = FontFamily.Monospace)
            )
        }

        Box(
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight()
                .background(cs.outlineVariant)
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top
            ) {
                AppText(
                    text = item.nombreProveedor.orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = ty.bodyMedium
                )
                // A referential total is dimmed and drawn at normal weight so it does not read as
                // the amount actually paid.
                AppText(
                    text = formatCurrencyWithSymbol(l.total),
                    color = if (referencial) cs.onSurfaceVariant.copy(alpha = 0.6f) else cs.onSurface,
                    fontWeight = if (referencial) FontWeight.Normal else FontWeight.Bold,
                    maxLines = 1,
                    style = ty.titleMedium.merge(TNUM)
                )
            }

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                itemVerticalAlignment = Alignment.CenterVertically
            ) {
                historialCostoCardFlowItems(l, ty, cs, this)
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.medium)
                    .background(cs.surfaceContainer)
                    .padding(horizontal = Dimens.spaceMedium, vertical = 6.dp)
            ) {
                CostoUnitario(linea = l)
            }

            FaltanteLinea(l, false)

            // The divider and extras row appear only when one of these four values is present. A
            // line with only a margin therefore shows no margin, since the margin is drawn inside
            // the extras.
            if (contexto != null || descuento != null || motivo != null || vence != null) {
                AppDashedDivider(modifier = Modifier.padding(vertical = 6.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    itemVerticalAlignment = Alignment.CenterVertically
                ) {
                    historialCostoCardFlowExtras(contexto, descuento, motivo, vence, ty, cs, l, this)
                }
            }
        }
    }
}

@Composable
private fun historialCostoCardFlowExtras(
    contexto: String?, descuento: Decimal?, motivo: String?, vence: String?,
    ty: Typography, cs: ColorScheme, l: CompraDetalleLineaResponse, scope: FlowRowScope
) {
    with(scope) {
        if (contexto != null) {
            AppText(contexto, color = cs.tertiary, fontWeight = FontWeight.SemiBold, style = ty.labelSmall)
        }
        if (descuento != null) {
            AppText(
                text = "-${descuento.stripTrailingZeros().toPlainString()}% desc.",
                style = ty.labelSmall,
                color = cs.error,
                fontWeight = FontWeight.SemiBold
            )
        }
        if (vence != null) {
            AppText("Vence $vence", style = ty.labelSmall, color = cs.onSurfaceVariant)
        }
        if (motivo != null) {
            AppText(motivo, style = ty.labelSmall, color = cs.onSurfaceVariant.copy(alpha = 0.7f))
        }
        // Margen vs precio de venta
        l.margenVsVentaPorcentaje?.let { margen ->
            val margenColor = if (margen.signum() >= 0) cs.tertiary else cs.error
            // A negative value already carries "-" from toPlainString, so only zero and positive
            // values get "+". Zero prints as "+0.0%".
            val signo = if (margen.signum() >= 0) "+" else ""
            // Label and value are grouped in one Row so the FlowRow wraps them together rather
            // than splitting "Margen" from its number.
            androidx.compose.foundation.layout.Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    text = "Margen",
                    color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                    style = ty.labelSmall
                )
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(3.dp))
                // One decimal with HALF_UP, so 12.35 shows "12.4%" and 12.34 shows "12.3%".
                AppText(
                    text = "$signo${margen.setScale(1, java.math.RoundingMode.HALF_UP).toPlainString()}%",
                    color = margenColor,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.labelSmall
                )
            }
        }
    }
}
