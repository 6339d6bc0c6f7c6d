package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * The balance is read from saldoPendiente as given, not recomputed from the rows above. The minus
 * signs only present adjustments and payments as deductions from the total.
 */
@Composable
private fun ResumenPagoCompra(detalle: CompraDetalleResponse) {
    val scheme = AppTheme.colorScheme
    val type = AppTheme.typography
    val montoPagado = detalle.montoPagado
    val saldo = detalle.saldoPendiente
    val ajustes = detalle.montoAjustes
    val neto = detalle.total
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(scheme.surfaceVariant.copy(alpha = 0.4f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Desglose de la bonificación comercial (solo si la hubo): factura (subtotal),
        // descuento, y el neto a pagar queda como "Total de la compra".
        if (detalle.descuentoComercial.signum() > 0) {
            FilaResumenPago("Factura", detalle.subtotal.formatCurrencyWithSymbol())
            FilaResumenPago(
                "Descuento comercial",
                "- ${detalle.descuentoComercial.formatCurrencyWithSymbol()}",
            )
        }
        // Total de la compra (neto a pagar, ya con bonificación); siempre visible.
        FilaResumenPago("Total de la compra", neto.formatCurrencyWithSymbol())
        // Zero or negative adjustments hide this row, so a negative value would never appear as a
        // deduction.
        if (ajustes.signum() > 0) {
            FilaResumenPago(
                "Ajustes del proveedor",
                "- ${ajustes.formatCurrencyWithSymbol()}",
            )
        }
        // With nothing paid yet, the row is left out rather than shown as a zero deduction.
        if (montoPagado.signum() > 0) {
            FilaResumenPago("Pagado", "- ${montoPagado.formatCurrencyWithSymbol()}")
        }
        AppDivider(modifier = Modifier.padding(vertical = 2.dp))
        // Saldo final: la etiqueta cambia según quede algo por pagar o la compra ya esté cubierta.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Any balance that is not above zero, including a negative one, is labeled "Pagada".
            // The amount itself is still printed unchanged.
            AppText(
                text = if (saldo.signum() > 0) "A pagar" else "Pagada",
                modifier = Modifier.weight(1f),
                style = type.titleSmall,
                color = scheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            // Color follows the same sign test as the label, so they always agree.
            AppText(
                text = saldo.formatCurrencyWithSymbol(),
                style = type.titleMedium.merge(TNUM),
                fontWeight = FontWeight.Bold,
                color = if (saldo.signum() > 0) scheme.primary else scheme.successGreen,
            )
        }
    }
}

@Composable
private fun FilaResumenPago(rotulo: String, valor: String) {
    val scheme = AppTheme.colorScheme
    val type = AppTheme.typography
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Rótulo a la izquierda y valor a la derecha.
        AppText(
            rotulo,
            modifier = Modifier.weight(1f, fill = false),
            style = type.bodySmall,
            color = scheme.onSurfaceVariant,
        )
        // With fill = false, the label takes only the width it needs, up to what remains. A long
        // label therefore yields space instead of pushing the value off the row.
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText(valor, style = type.bodySmall.merge(TNUM))
    }
}
