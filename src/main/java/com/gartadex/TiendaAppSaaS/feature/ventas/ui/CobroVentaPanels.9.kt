package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoPagoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Credit payment summary: payment mode tag, due date, progress bar and totals.
@Composable
private fun ResumenCreditoCard(
    totalVenta: Decimal,
    totalPagado: Decimal,
    saldoPendiente: Decimal,
    progreso: Float,
    fechaVencimiento: String?,
    vencido: Boolean,
    modalidadPago: String,
    montoDevueltoEfectivo: Decimal,
    montoDevueltoCredito: Decimal,
    estadoPago: EstadoPagoVenta?,
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography

    AppElevatedCard {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                SubtleTag(
                    text = formatModalidad(modalidadPago),
                    bg = cs.surfaceContainerHigh,
                    fg = cs.onSurfaceVariant,
                )
                EstadoPagoBadge(estadoPago)
            }

            // With no due date the whole row is omitted; otherwise vencido switches the icon, the
            // color and the label together.
            if (fechaVencimiento != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // No content description, since the text beside the icon already states the
                    // due date.
                    AppIcon(
                        icon = if (vencido) AppIcons.warning else AppIcons.calendarToday,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = if (vencido) cs.error else cs.onSurfaceVariant,
                    )
                    AppText(
                        text = if (vencido) "Vencido: ${formatFechaCorta(fechaVencimiento)}"
                               else "Vence: ${formatFechaCorta(fechaVencimiento)}",
                        color = if (vencido) cs.error else cs.onSurfaceVariant,
                        style = ty.bodySmall,
                    )
                }
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The weight pushes the percentage to the right edge of the row.
                    AppText(
                        text = "Pagado",
                        modifier = Modifier.weight(1f),
                        color = cs.onSurfaceVariant,
                        style = ty.labelSmall,
                    )
                    // progreso is read as a 0..1 fraction here and in the fill width below; the
                    // percentage truncates rather than rounds, so 0.996 shows "99%" and only a
                    // full 1.0 reaches "100%".
                    AppText(
                        text = "${(progreso * 100).toInt()}%",
                        color = cs.onSurface,
                        style = ty.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Progress bar: track plus a fill sized by the paid fraction
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Dimens.spaceMedium)
                        .clip(AppTheme.shapes.small)
                        .background(cs.surfaceContainerHigh),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // A null or any other state falls back to the neutral color, so the bar still
                    // draws with an unknown payment state.
                    val barrColor = when (estadoPago) {
                        EstadoPagoVenta.COMPLETO -> cs.getSuccessGreen()
                        EstadoPagoVenta.PARCIAL -> cs.tertiary
                        EstadoPagoVenta.VENCIDO -> cs.error
                        else -> cs.onSurfaceVariant
                    }
                    // The fill is clipped again so its own trailing edge is rounded at the paid
                    // width, not only where it meets the track.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progreso)
                            .fillMaxHeight()
                            .clip(AppTheme.shapes.small)
                            .background(barrColor),
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                TotalCol("Total venta", formatCurrencyWithSymbol(totalVenta), Modifier.weight(1f))
                // The credit refund column appears only for a positive amount, so the row holds
                // two to four equal-weight columns that share the width.
                if (montoDevueltoCredito.signum() > 0) {
                    // The minus sign is prepended to the formatted amount, so it is meant to
                    // receive the positive refunded value.
                    TotalCol("Devolución", "-${formatCurrencyWithSymbol(montoDevueltoCredito)}", Modifier.weight(1f))
                }
                TotalCol("Total pagado", formatCurrencyWithSymbol(totalPagado), Modifier.weight(1f),
                    valorColor = cs.getSuccessGreen())
                // Zero or a negative balance hides this column, so a fully paid sale shows no
                // pending balance.
                if (saldoPendiente.signum() > 0) {
                    TotalCol("Saldo pendiente", formatCurrencyWithSymbol(saldoPendiente), Modifier.weight(1f),
                        valorColor = cs.error)
                }
            }

            // The cash refund gets its own row below the totals, and only when it is greater than
            // zero.
            if (montoDevueltoEfectivo.signum() > 0) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    AppText(
                        text = "Reembolso en efectivo",
                        modifier = Modifier.weight(1f),
                        color = cs.onSurfaceVariant,
                        style = ty.labelSmall,
                    )
                    AppText(
                        text = formatCurrencyWithSymbol(montoDevueltoEfectivo),
                        color = cs.onSurfaceVariant,
                        style = ty.labelSmall.merge(TNUM),
                    )
                }
            }
        }
    }
}
