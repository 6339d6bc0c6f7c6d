/*
 * Shows a read-only summary of the purchase detail held in CompraViewModel's UI state, inside a
 * scrollable elevated card. The panel observes uiState and recomposes on each new value. Loading,
 * error and detail are drawn by three independent checks, so a reload can show the progress bar
 * above a previous detail together with an error message. Closing is handed back to the caller
 * through onCerrar; nothing here fetches or clears the detail.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton

/** Resumen de solo lectura de la compra seleccionada en [compra] (caja principal). */
@Composable
fun CompraDetallePanel(compra: CompraViewModel, onCerrar: () -> Unit, modifier: Modifier = Modifier) {
    // collectAsState turns the view model's flow into Compose state, and the by delegate reads its
    // latest value on every recomposition.
    val state by compra.uiState.collectAsState()
    AppElevatedCard(modifier) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title all leftover width, which keeps the close button
                // pinned to the right edge.
                AppText("Compra", Modifier.weight(1f), style = AppTheme.typography.titleMedium)
                AppTextActionButton("Cerrar", onCerrar)
            }
            if (state.isDetalleLoading) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            state.detalleError?.let { AppText(it, color = AppTheme.colorScheme.error) }
            // Rows appear only while detalle is non-null. During a first load, only the progress
            // bar is shown.
            state.detalle?.let { d ->
                AppKeyValueRow("Número", d.numeroCompra ?: "#${d.numeroInterno}")
                AppKeyValueRow("Proveedor", d.nombreProveedor)
                // listOfNotNull drops absent parts before joining. With only a series and a number
                // set, the row shows those two separated by a single space. With none set, the
                // value is an empty string.
                AppKeyValueRow("Documento", listOfNotNull(d.tipoDocumento, d.serieDocumento, d.numeroDocumento).joinToString(" "))
                AppKeyValueRow("Fecha", d.fechaDocumento)
                AppKeyValueRow("Estado", d.estadoCompra)
                AppKeyValueRow("Pago", d.estadoPago)
                // Each line shows name and presentation with the padding space trimmed, then
                // quantity times unit cost equals the line total. For example, 3 units at a cost
                // of 2 show as "3 x … = …" with the formatted amounts.
                d.lineas.forEach { l ->
                    AppKeyValueRow(
                        "${l.nombreProducto ?: ""} ${l.nombrePresentacion ?: ""}".trim(),
                        "${l.cantidad.sinCeros()} x ${l.costoUnitario.formatoCosto()} = ${l.total.formatCurrencyWithSymbol()}",
                    )
                    // The bonus context line is added under a line only when contextoBonificacion
                    // returns a value.
                    l.contextoBonificacion()?.let { AppText(it, style = AppTheme.typography.bodySmall) }
                }
                AppKeyValueRow("Descuento", d.descuentoComercial.formatCurrencyWithSymbol())
                AppKeyValueRow("Total", d.total.formatCurrencyWithSymbol())
                AppKeyValueRow("Pagado", d.montoPagado.formatCurrencyWithSymbol())
                AppKeyValueRow("Saldo", d.saldoPendiente.formatCurrencyWithSymbol())
            }
        }
    }
}
