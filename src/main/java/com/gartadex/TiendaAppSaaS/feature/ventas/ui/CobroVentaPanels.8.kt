package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import kotlinx.datetime.LocalDate

// ── Imprimir el estado de cuenta (solo si hay acción de impresión y la venta tiene pago) ──────────

@Composable
private fun RowScope.imprimirEstadoCuentaButton(
    onImprimir: (() -> Unit)?,
    detalle: VentaDetalleResponse,
    impresion: EstadoImpresion,
    cs: ColorScheme,
) {
    // Renders nothing unless both a print action and a payment exist, so the tooltip never wraps
    // an unusable button.
    if (onImprimir == null || detalle.pago == null) return
    AppTooltip(text = "Imprimir estado de cuenta") {
        imprimirEstadoCuentaTooltip(onImprimir, impresion, cs)
    }
}

/**
 * Amounts come from the passed pago rather than detalle.pago, so the caller decides which payment
 * data is shown. Modality, due date and hoy come from detalle and the caller.
 */
private fun LazyListScope.abonosResumenItem(detalle: VentaDetalleResponse, estadoPago: EstadoPagoVenta, pago: VentaPagoResponse, hoy: LocalDate) {
    item {
        ResumenCreditoCard(
            detalle.modalidadPago,
            estadoPago,
            pago.totalVenta,
            pago.totalPagado,
            pago.saldoPendiente,
            pago.montoDevueltoCredito,
            pago.montoDevueltoEfectivo,
            detalle.fechaVencimiento,
            hoy,
            Modifier.padding(horizontal = Dimens.spaceExtraLarge),
        )
        // The spacer sits inside the same item, so the gap below the card scrolls with it.
        Spacer(Modifier.height(Dimens.spaceExtraLarge))
    }
}

/**
 * This is not a LazyListScope extension, so the caller must place it inside an item. The Column
 * and the trailing Spacer are emitted as siblings into the caller's layout.
 */
@Composable
private fun abonosBotonesItem(
    onAbrirAbono: () -> Unit,
    onSaldarTotal: () -> Unit
) {
    Column(
        modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        AppButton(onClick = onAbrirAbono, modifier = Modifier.fillMaxWidth()) {
            AppText("Abonar")
        }
        AppTonalButton(onClick = onSaldarTotal, modifier = Modifier.fillMaxWidth()) {
            AppText("Saldar total")
        }
    }
    // Kept outside the Column so spacedBy doesn't add spaceMedium to this gap.
    Spacer(Modifier.height(Dimens.spaceExtraLarge))
}

// Título de la lista de abonos con el número de abonos activos.
private fun LazyListScope.abonosTitleItem(ty: Typography, cs: ColorScheme, activos: Int) {
    item {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText("Abonos", style = ty.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            // The count is shown exactly as passed, including zero.
            SubtleTag(activos.toString(), cs.secondaryContainer, cs.onSecondaryContainer)
        }
    }
}
