package com.gartadex.TiendaAppSaaS.feature.ventas.ui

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

/** Detalle de solo lectura de la venta abierta en [VentaDetalleViewModel] (reportes). */
@Composable
fun VentaDetalleConsultaPanel(vm: VentaDetalleViewModel, onCerrar: () -> Unit, modifier: Modifier = Modifier) {
    val state by vm.uiState.collectAsState()
    AppElevatedCard(modifier) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText("Venta", Modifier.weight(1f), style = AppTheme.typography.titleMedium)
                AppTextActionButton("Cerrar", onCerrar)
            }
            if (state.isLoading) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            state.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
            state.detalle?.let { d ->
                AppKeyValueRow("Número", "#${d.numeroInterno}")
                AppKeyValueRow("Cliente", d.nombreCliente ?: "Consumidor final")
                AppKeyValueRow("Estado", d.estadoVenta)
                d.fechaVenta?.let { AppKeyValueRow("Fecha", it) }
                d.lineas.forEach { l -> AppKeyValueRow(l.nombreProducto, l.presentacionNombre ?: "") }
                AppKeyValueRow("Descuento", d.totalDescuento.formatCurrencyWithSymbol())
                AppKeyValueRow("Total", d.total.formatCurrencyWithSymbol())
            }
        }
    }
}
