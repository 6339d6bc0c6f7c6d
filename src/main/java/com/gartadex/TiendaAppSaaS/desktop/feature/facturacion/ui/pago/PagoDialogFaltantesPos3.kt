package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion

private fun centavosQ(c: Long): String = "Q" + String.format("%,.2f", c / 100.0)

/** Cobro del pedido: método, monto recibido y cliente; al registrar la venta ofrece imprimir. */
@Composable
fun PagoDialog(viewModel: PagoViewModel, onCerrar: () -> Unit, onCompletado: () -> Unit) {
    val s by viewModel.uiState.collectAsState()
    val cs = AppTheme.colorScheme
    val a = remember(viewModel) { PagoAcciones.de(viewModel) }
    AppDialog(onDismissRequest = { if (!s.procesando) onCerrar() }) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            val resultado = s.resultado
            if (resultado != null) {
                AppText(if (s.esCotizacion) "Cotización registrada" else "Venta registrada", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
                if (s.cambio > 0) AppText("Cambio: ${centavosQ(s.cambio)}")
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    a.onImprimir?.let { AppOutlinedButton(onClick = it) { AppText("Imprimir") } }
                    a.onCompartir?.let { AppOutlinedButton(onClick = it, enabled = !s.generandoCompartir) { AppText("Compartir") } }
                    AppButton(onClick = onCompletado, text = "Nueva venta")
                }
                (s.impresion as? EstadoImpresion.Error)?.let { AppText(it.mensaje, color = cs.error) }
                s.errorCompartir?.let { AppText(it, color = cs.error) }
                (s.avisoEnviado ?: s.avisoCompartir?.second)?.let { AppText(it, color = cs.onSurfaceVariant) }
                return@Column
            }
            if (s.items.isEmpty() && !s.inicializado) {
                AppText("El pedido no tiene productos.")
                AppButton(onClick = onCerrar, text = "Cerrar")
                return@Column
            }
            AppText("Cobrar ${centavosQ(s.total)}", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleLarge)
            AppText("${s.items.size} línea(s)", color = cs.onSurfaceVariant)
            if (s.usaFel && !s.esCotizacion) Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                TipoDocumento.entries.forEach { t -> AppBadgeChip(label = t.label, isSelected = s.tipoDocumento == t, onClick = { a.onSetTipo(t) }) }
            }
            if (s.esCotizacion) AppTextField(value = s.cotizacionVencimiento, onValueChange = a.onVencimientoCotizacion, label = "Vence (aaaa-mm-dd)")
            if (!s.esCotizacion) Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                MetodoPago.entries.filter { it !in s.metodosRestringidos }.forEach { m ->
                    AppBadgeChip(label = m.label, isSelected = s.metodoPago == m, onClick = { viewModel.setMetodoPago(m) })
                }
                AppBadgeChip(label = "Mixto", isSelected = s.esMixto, onClick = a.onToggleMixto)
            }
            if (s.esMixto) s.pagos.forEachIndexed { i, e ->
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    MetodoPago.entries.filter { it.esMixtoElegible }.forEach { m -> AppBadgeChip(label = m.label, isSelected = e.tipo == m, onClick = { a.onSetPagoTipo(i, m) }) }
                    AppTextField(value = e.monto?.let { (it / 100.0).toString() }.orEmpty(), label = "Monto",
                        onValueChange = { t -> a.onSetPagoMonto(i, t.replace(',', '.').toDoubleOrNull()?.let { Math.round(it * 100) }) })
                    if (e.tipo == MetodoPago.TARJETA) AppTextField(value = e.autorizacion, onValueChange = { a.onSetPagoAutorizacion(i, it) }, label = "Autorización")
                    if (e.tipo == MetodoPago.TRANSFERENCIA) AppTextField(value = e.referencia, onValueChange = { a.onSetPagoReferencia(i, it) }, label = "Referencia")
                }
            }
            AppTextField(value = s.clienteBusqueda, onValueChange = viewModel::setBusquedaCliente, label = "Cliente (NIT o nombre; vacío = CF)")
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                if (s.felConsultaNit) AppOutlinedButton(onClick = a.onBuscarPorNit, enabled = !s.cargandoNit) { AppText("Buscar NIT") }
                AppOutlinedButton(onClick = a.onSeleccionarCF) { AppText("Consumidor Final") }
                if (s.clienteConfirmado) AppTextButton(onClick = a.onLimpiarCliente, text = "Quitar cliente")
            }
            if (s.clienteConfirmado) AppText("Cliente: ${s.clienteNombre} · NIT ${s.clienteNit}", fontWeight = FontWeight.Bold)
            if (s.esClienteCF) AppTextField(value = s.clienteAliasCF, onValueChange = a.onAliasCF, label = "Nombre en el documento (opcional)")
            if (s.clienteBusquedaMostrarForm) AppText("SAT: ${s.clienteNuevoNombre} (NIT ${s.clienteNuevoTelefonoNit})")
            s.errorNit?.let { AppText(it, color = cs.error) }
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
            if (s.metodoPago == MetodoPago.CREDITO || s.metodoPago == MetodoPago.ABONADO) {
                s.clienteInfoPago?.let { AppText("Límite ${centavosQ(it.limiteCredito)} · saldo ${centavosQ(it.saldoPendiente)} · disponible ${centavosQ(it.saldoDisponible)}") }
                s.motivoCreditoBloqueado?.let { AppText(it, color = cs.error) }
                s.requisitosCredito.forEach { r ->
                    AppText((if (r.estado == EstadoRequisito.CUMPLE) "✔ " else if (r.estado == EstadoRequisito.FALTA) "✘ " else "· ") + r.etiqueta + (r.detalle?.let { " — $it" } ?: ""),
                        color = if (r.estado == EstadoRequisito.FALTA) cs.error else cs.onSurface, style = AppTheme.typography.bodySmall)
                }
            }
            s.mensajeValidacion?.let { AppText(it, color = cs.onSurfaceVariant) }
            (s.fallbackOfflineMotivo ?: s.intentoGuardarLocalBloqueado)?.let { AppText(it, color = cs.error) }
            s.error?.let { AppText(it, color = cs.error) }
            s.stockFaltantes.forEach { AppText("${it.nombre}: necesita ${it.textoNecesita}, hay ${it.textoDisponible}", color = cs.error, style = AppTheme.typography.bodySmall) }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppOutlinedButton(onClick = onCerrar, enabled = !s.procesando) { AppText("Cancelar") }
                if (s.puedeGuardarLocal || s.mostrarFallbackOffline) AppOutlinedButton(onClick = { a.onGuardarLocal(false) }, enabled = !s.procesando) { AppText("Guardar en local") }
                if (!s.soloGuardarLocalEfectivo) AppButton(onClick = a.onConfirmar, text = if (s.procesando) "Procesando..." else "Confirmar cobro", enabled = !s.procesando)
            }
        }
    }
    s.compartir?.let { doc ->
        AppDialog(onDismissRequest = viewModel::cerrarCompartir) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText("Compartir ${doc.numeroDocumento.orEmpty()}", style = AppTheme.typography.titleMedium)
                doc.archivos.forEach { (formato, archivo) ->
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        AppText(formato.etiqueta)
                        AppTextButton(onClick = { viewModel.recordarFormatoCompartir(formato); viewModel.guardarArchivoCompartir(archivo) }, text = "Guardar")
                        AppTextButton(onClick = { if (viewModel.copiarArchivoCompartir(archivo)) viewModel.avisarArchivoCopiado("Copiado al portapapeles") }, text = "Copiar")
                        AppTextButton(onClick = { viewModel.abrirArchivoCompartir(archivo) }, text = "Abrir")
                        AppTextButton(onClick = { viewModel.mostrarArchivoCompartir(archivo) }, text = "Mostrar")
                    }
                }
                AppTextButton(onClick = viewModel::cerrarCompartir, text = "Cerrar")
            }
        }
    }
}
