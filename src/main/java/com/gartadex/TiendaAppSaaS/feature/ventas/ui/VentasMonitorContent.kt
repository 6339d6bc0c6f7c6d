/*
 * Renders the detail of one sale inside a scrollable card. VentasMonitorContent picks the path:
 * with a view model it hands over to VentaDetalleConAcciones, and without one it draws
 * VentaDetalleCuerpo straight from the collected state. Both paths get the screen's escapeDetalle
 * and refreshDetalle actions. VentaDetalleCuerpo stacks the header, the caller's actions and
 * notice, the loading and message lines, the sale's key-value rows and then any returns, in that
 * order.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton
import kotlinx.coroutines.flow.StateFlow

/** Lado de detalle de la pantalla de ventas: la venta abierta en [detalleState]. */
@Composable
fun VentasMonitorContent(detalleState: StateFlow<VentaDetalleUiState>, actions: VentasActions, modifier: Modifier = Modifier, vm: VentaDetalleViewModel? = null) {
    // Collected so the body recomposes on every new detail state, but only the branch without a
    // view model reads it.
    val state by detalleState.collectAsState()
    // When vm is given, VentaDetalleConAcciones receives vm rather than this collected state.
    if (vm != null) VentaDetalleConAcciones(vm, actions.escapeDetalle, actions.refreshDetalle, modifier)
    else VentaDetalleCuerpo(state, actions.escapeDetalle, actions.refreshDetalle, modifier)
}

/** Cuerpo del detalle de una venta; sin [onRefrescar] no muestra "Actualizar". [acciones] y [aviso] van bajo la cabecera. */
@Composable
internal fun VentaDetalleCuerpo(
    state: VentaDetalleUiState, onAtras: () -> Unit, onRefrescar: (() -> Unit)?, modifier: Modifier,
    aviso: @Composable () -> Unit = {},
    acciones: @Composable RowScope.() -> Unit = {},
) {
    AppElevatedCard(modifier) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the title the spare width, which pushes Actualizar and Cerrar to
                // the right end.
                AppText("Venta", Modifier.weight(1f), style = AppTheme.typography.titleMedium)
                // A null onRefrescar hides the button completely, so the read-only panels that
                // pass null show only Cerrar.
                onRefrescar?.let { AppTextActionButton("Actualizar", it) }
                AppTextActionButton("Cerrar", onAtras)
            }
            // FlowRow wraps the caller's action buttons onto more lines when the card is narrow.
            FlowRow(verticalArrangement = Arrangement.Center) { acciones() }
            aviso()
            // Loading, error and success are independent checks, so several can show at once above
            // a detail that is still present.
            if (state.isLoading) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            state.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
            state.avisoExito?.let { AppText(it, color = AppTheme.colorScheme.primary) }
            state.detalle?.let { d ->
                AppKeyValueRow("Número", "#${d.numeroInterno}")
                AppKeyValueRow("Cliente", d.nombreCliente ?: "Consumidor final")
                // When EstadoVenta.from yields null, the raw estadoVenta text is shown instead.
                // The Pago row below falls back the same way.
                AppKeyValueRow("Estado", EstadoVenta.from(d.estadoVenta)?.etiqueta() ?: d.estadoVenta)
                d.pago?.let { p -> AppKeyValueRow("Pago", EstadoPagoVenta.from(p.estadoPago)?.etiqueta() ?: p.estadoPago) }
                // Null parts are dropped before joining, so serie A1 with numero 12 shows A1-12,
                // and a missing numero shows just A1.
                d.fel?.let { f ->
                    AppKeyValueRow(rotuloDteParaPantalla(f.tipoDte), listOfNotNull(f.serie, f.numero).joinToString("-"))
                    f.uuidAutorizacion?.let { AppKeyValueRow("Autorización", it) }
                }
                // The trim removes the edge space when one of the two formatted parts comes out
                // empty.
                d.fechaVenta?.let { AppKeyValueRow("Fecha", "${formatFechaSimple(it)} ${formatHora12h(it)}".trim()) }
                // One row per line in the form cantidad × price = subtotal. The subtotal is shown
                // as given and is not recomputed here.
                d.lineas.forEach { l -> AppKeyValueRow(l.nombreProducto, "${l.cantidad} × ${l.precioUnitario.formatCurrencyWithSymbol()} = ${l.subtotal.formatCurrencyWithSymbol()}") }
                AppKeyValueRow("Descuento", d.totalDescuento.formatCurrencyWithSymbol())
                AppKeyValueRow("Total", d.total.formatCurrencyWithSymbol())
            }
            // Returns sit outside the detalle block, so they are still listed while detalle is
            // null.
            state.devoluciones.forEach { dv -> AppKeyValueRow("Devolución ${dv.referencia}", dv.montoTotal.formatCurrencyWithSymbol()) }
        }
    }
}
