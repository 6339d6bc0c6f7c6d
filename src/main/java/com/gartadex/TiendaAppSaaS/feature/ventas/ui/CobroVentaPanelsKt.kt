/*
 * Renders the payment-history screen for a credit sale. It works from a sale detail and today's
 * date, and sends back, add-payment, settle, edit-payment and print actions to callers. A header
 * and print banner always appear. If the sale has payment data, a scrolling list follows with a
 * summary, action buttons, a title carrying the active-payment count and one row per payment.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

// Credit management panel: payment history header, print banner, and either an
// empty-state message or the list of payments.
@Composable
fun GestionCreditoPanel(
    detalle: VentaDetalleResponse,
    hoy: LocalDate,
    onBack: () -> Unit,
    onAbrirAbono: () -> Unit,
    onSaldarTotal: () -> Unit,
    onEditarPago: (VentaPagoDetalleItemResponse) -> Unit,
    modifier: Modifier = Modifier,
    impresion: EstadoImpresion = EstadoImpresion.Idle,
    onImprimir: (() -> Unit)? = null,
    onCerrarImpresion: () -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(modifier = modifier) {
        // The subtitle falls back to "Venta #" plus the internal number when the document number
        // is null.
        EncabezadoFlujo(
            "Historial de pagos",
            detalle.numeroDocumento ?: "Venta #${detalle.numeroInterno}",
            onBack,
        ) {
            // The print action appears only when a print callback is supplied.
            if (onImprimir != null) {
                // Any non-Idle print state disables the button, so another print cannot start
                // while one is underway or its result is still showing.
                TextButton(onClick = onImprimir, enabled = impresion == EstadoImpresion.Idle) {
                    AppText("Imprimir", color = cs.primary)
                }
            }
        }
        // The banner's text follows the impresion state, and onCerrarImpresion lets the user
        // dismiss it.
        ImpresionInlineBanner(
            impresion,
            onCerrarImpresion,
            Modifier.padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceMedium,
            ),
            "Imprimiendo estado de cuenta\u2026",
            "Estado de cuenta impreso correctamente",
            "No se pudo imprimir el estado de cuenta",
        )

        val pago = detalle.pago
        // Without payment data only a centered message is shown, and return@Column leaves just the
        // Column lambda, skipping the list.
        if (pago == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                AppText(
                    "Esta venta no tiene informaci\u00f3n de pagos.",
                    color = cs.onSurfaceVariant,
                    style = ty.bodyMedium,
                )
            }
            return@Column
        }

        // The raw status from the response is mapped to the enum that the summary item needs.
        val estadoPago = EstadoPagoVenta.from(pago.estadoPago)
        // Payments in chronological order; only non-deleted ones count as active
        val abonos = pago.abonos.sortedBy { it.fechaPago }
        // The list still renders every payment, deleted ones included. For example, three payments
        // with one deleted give activos = 2 in the title but three rows.
        val activos = abonos.count { !it.eliminado }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = Dimens.spaceExtraLarge),
        ) {
            // Items are emitted in a fixed order: summary, buttons, title, then payment rows.
            abonosResumenItem(detalle, estadoPago, pago, hoy)
            item { abonosBotonesItem(onAbrirAbono, onSaldarTotal) }
            abonosTitleItem(ty, cs, activos)
            items(abonos.size) { AbonoItemContent(abonos, onEditarPago, abonos)(this, it) }
        }
    }
}
