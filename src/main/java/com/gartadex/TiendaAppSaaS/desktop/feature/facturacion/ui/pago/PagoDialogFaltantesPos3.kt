package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadgeChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

private fun centavosQ(c: Long): String = "Q" + String.format("%,.2f", c / 100.0)

/** Cobro del pedido: método, monto recibido y cliente; al registrar la venta ofrece imprimir. */
@Composable
fun PagoDialog(viewModel: PagoViewModel, onCerrar: () -> Unit, onCompletado: () -> Unit) {
    val s by viewModel.uiState.collectAsState()
    val cs = AppTheme.colorScheme
    AppDialog(onDismissRequest = { if (!s.procesando) onCerrar() }) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            val resultado = s.resultado
            if (resultado != null) {
                AppText(if (s.esCotizacion) "Cotización registrada" else "Venta registrada", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
                if (s.cambio > 0) AppText("Cambio: ${centavosQ(s.cambio)}")
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    if (viewModel.puedeImprimir) AppOutlinedButton(onClick = viewModel::imprimir) { AppText("Imprimir") }
                    AppButton(onClick = onCompletado, text = "Nueva venta")
                }
                return@Column
            }
            if (s.items.isEmpty() && !s.inicializado) {
                AppText("El pedido no tiene productos.")
                AppButton(onClick = onCerrar, text = "Cerrar")
                return@Column
            }
            AppText("Cobrar ${centavosQ(s.total)}", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleLarge)
            AppText("${s.items.size} línea(s)", color = cs.onSurfaceVariant)
            if (!s.esCotizacion) Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                MetodoPago.entries.filter { it !in s.metodosRestringidos }.forEach { m ->
                    AppBadgeChip(label = m.label, isSelected = s.metodoPago == m, onClick = { viewModel.setMetodoPago(m) })
                }
            }
            AppTextField(value = s.clienteBusqueda, onValueChange = viewModel::setBusquedaCliente, label = "Cliente (NIT o nombre; vacío = CF)")
            s.sugerencias.take(5).forEach { sug ->
                AppOutlinedButton(onClick = { viewModel.seleccionarClienteDesdeAutocompletar(sug) }) { AppText(listOfNotNull(sug.nombreCompleto, sug.nit).joinToString(" · ")) }
            }
            when (s.metodoPago) {
                MetodoPago.CONTADO -> {
                    AppTextField(value = s.montoRecibido?.let { (it / 100.0).toString() }.orEmpty(),
                        onValueChange = { t -> viewModel.setMontoRecibido(t.replace(',', '.').toDoubleOrNull()?.let { Math.round(it * 100) }) },
                        label = "Monto recibido")
                    if (s.cambio > 0) AppText("Cambio: ${centavosQ(s.cambio)}")
                }
                MetodoPago.TARJETA -> AppTextField(value = s.ultimos4, onValueChange = viewModel::setUltimos4, label = "Últimos 4 dígitos")
                MetodoPago.TRANSFERENCIA -> AppTextField(value = s.referencia, onValueChange = viewModel::setReferencia, label = "Referencia")
                MetodoPago.CREDITO -> AppTextField(value = s.creditoFecha, onValueChange = viewModel::setCreditoFecha, label = "Vence (aaaa-mm-dd)")
                MetodoPago.ABONADO -> AppTextField(value = s.montoAbono?.let { (it / 100.0).toString() }.orEmpty(),
                    onValueChange = { t -> viewModel.setMontoAbono(t.replace(',', '.').toDoubleOrNull()?.let { Math.round(it * 100) }) },
                    label = "Abono")
                null -> Unit
            }
            s.error?.let { AppText(it, color = cs.error) }
            s.stockFaltantes.forEach { AppText("${it.nombre}: necesita ${it.textoNecesita}, hay ${it.textoDisponible}", color = cs.error, style = AppTheme.typography.bodySmall) }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppOutlinedButton(onClick = onCerrar, enabled = !s.procesando) { AppText("Cancelar") }
                AppButton(onClick = viewModel::procesarPago, text = if (s.procesando) "Procesando..." else "Confirmar cobro", enabled = !s.procesando)
            }
        }
    }
}
