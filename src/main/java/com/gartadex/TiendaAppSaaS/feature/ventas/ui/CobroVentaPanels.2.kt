package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRedContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoPagoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

@Composable
private fun EstadoPagoBadge(estado: EstadoPagoVenta?) {
    val cs = AppTheme.colorScheme
    // A null status, or any status not listed, falls through to the "Incobrable" badge.
    val (bg, fg, label) = when (estado) {
        EstadoPagoVenta.PAGADO -> Triple(cs.successGreenContainer, cs.successGreen, "Pagado")
        EstadoPagoVenta.PARCIAL -> Triple(cs.warningContainer, cs.warningAccent, "Pago parcial")
        EstadoPagoVenta.PENDIENTE -> Triple(cs.dangerRedContainer, cs.dangerRed, "Pendiente")
        else -> Triple(cs.surfaceVariant, cs.onSurfaceVariant, "Incobrable")
    }
    SubtleTag(label, bg, fg)
}

@Composable
private fun ResumenCreditoCard(
    modalidadPago: String,
    estadoPago: EstadoPagoVenta?,
    totalVenta: Decimal,
    totalPagado: Decimal,
    saldoPendiente: Decimal,
    montoDevueltoCredito: Decimal,
    montoDevueltoEfectivo: Decimal,
    fechaVencimiento: String?,
    hoy: LocalDate,
    modifier: Modifier = Modifier
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Credit returns reduce what is still collectable
    val totalCobrable = totalVenta.minus(montoDevueltoCredito)
    // Progress is only computed for a positive collectable amount, so a sale fully returned to
    // credit shows an empty bar instead of dividing by zero. A null or unparsable ratio falls back
    // to 0, and clamping keeps overpayment at a full bar. With a total of 100 and 20 returned to
    // credit, 80 is collectable.
    val progreso = if (totalCobrable.signum() > 0) {
        (totalPagado.aproxEntre(totalCobrable, 4)?.toString()?.toFloatOrNull() ?: 0f).coerceIn(0f, 1f)
    } else {
        0f
    }
    // ISO dates compare correctly as strings
    val vencido = fechaVencimiento != null &&
        fechaVencimiento.substringBefore("T") < hoy.toString() &&
        estadoPago != EstadoPagoVenta.PAGADO
    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(modalidadPago, style = ty.titleSmall, color = cs.onSurface)
            EstadoPagoBadge(estadoPago)
        }
        LinearProgressIndicator(progress = { progreso }, modifier = Modifier.fillMaxWidth())
        Row(modifier = Modifier.fillMaxWidth()) {
            // Total shows the full sale amount, before credit returns are subtracted.
            TotalCol("Total", totalVenta.toString(), Modifier.weight(1f))
            TotalCol("Pagado", totalPagado.toString(), Modifier.weight(1f), cs.successGreen)
            // The balance turns red only when the sale is overdue.
            TotalCol("Saldo", saldoPendiente.toString(), Modifier.weight(1f), if (vencido) cs.dangerRed else null)
        }
        // Zero or negative return amounts hide their line.
        if (montoDevueltoCredito.signum() > 0) {
            AppText("Devuelto a crédito: $montoDevueltoCredito", style = ty.labelSmall, color = cs.onSurfaceVariant)
        }
        if (montoDevueltoEfectivo.signum() > 0) {
            AppText("Devuelto en efectivo: $montoDevueltoEfectivo", style = ty.labelSmall, color = cs.onSurfaceVariant)
        }
        if (fechaVencimiento != null) {
            AppText(
                "Vence: ${fechaVencimiento.substringBefore("T")}",
                style = ty.labelSmall,
                color = if (vencido) cs.dangerRed else cs.onSurfaceVariant
            )
        }
    }
}

@Composable
private fun TotalCol(
    label: String,
    valor: String,
    modifier: Modifier = Modifier,
    valorColor: Color? = null
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        AppText(label, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        // A single line keeps the three columns the same height.
        AppText(valor, style = AppTheme.typography.bodyMedium.merge(TNUM), fontWeight = FontWeight.Bold, color = valorColor ?: AppTheme.colorScheme.onSurface, maxLines = 1)
    }
}
