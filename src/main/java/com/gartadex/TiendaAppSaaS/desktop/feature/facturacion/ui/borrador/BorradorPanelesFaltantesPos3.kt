package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.MetodoPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadgeChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import java.math.BigDecimal

// Paneles del pedido pendiente mientras VentaBorradorPanel.kt y ConfirmarBorradorPanel.kt (otra
// versión de sus componentes) siguen fuera del build. Cuando aquellos compilen, este archivo sobra.

private fun q(monto: BigDecimal): String = "Q" + String.format("%,.2f", monto)
private fun centavos(texto: String): Long? = texto.replace(',', '.').toBigDecimalOrNull()?.movePointRight(2)?.toLong()

/** Detalle del borrador: cliente, pago, datos de entrega, líneas; guardar, descartar o cobrar. */
@Composable
fun VentaBorradorPanel(
    viewModel: VentaBorradorViewModel,
    ventaId: Long,
    onCerrar: () -> Unit,
    onIniciarConfirmacion: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    val ui by viewModel.uiState.collectAsState()
    val cs = AppTheme.colorScheme
    val iniciar by rememberUpdatedState(onIniciarConfirmacion)
    var aviso by remember(ventaId) { mutableStateOf<String?>(null) }
    var editando by remember(ventaId) { mutableStateOf<LineaBorradorUiModel?>(null) }
    LaunchedEffect(ventaId) { viewModel.cargar(ventaId) }
    LaunchedEffect(viewModel) {
        viewModel.events.collect { e ->
            when (e) {
                is VentaBorradorEvent.IniciarConfirmacion -> iniciar(e.ventaId)
                is VentaBorradorEvent.VentaYaProcesada -> aviso = e.mensaje
                VentaBorradorEvent.GuardadoExitoso -> aviso = "Cambios guardados"
            }
        }
    }
    Column(modifier.verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText("Pedido ${ui.numeroVenta} · ${ui.vendedorNombre}", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
        (ui.avisoProcesadaPorOtro ?: aviso)?.let { AppText(it, color = cs.primary) }
        if (ui.cargando) { AppText("Cargando..."); return@Column }
        AppText("Cliente: ${ui.clienteNombre}" + (ui.clienteNit?.let { " · NIT $it" } ?: ""))
        AppTextField(value = ui.clienteBusqueda, onValueChange = viewModel::updateClienteBusqueda, label = "Buscar cliente")
        ui.sugerencias.take(5).forEach { s -> AppTextButton(onClick = { viewModel.seleccionarCliente(s) }, text = listOfNotNull(s.nombreCompleto, s.nit).joinToString(" · ")) }
        if (!ui.esClienteCF) AppTextButton(onClick = viewModel::limpiarCliente, text = "Quitar cliente")
        if (ui.advertenciaCliente) AppText("Este método de pago requiere un cliente.", color = cs.error)
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            MetodoPago.entries.forEach { m -> AppBadgeChip(label = m.label, isSelected = ui.tipoPagoSeleccionado == m, onClick = { viewModel.updateMetodoPago(m) }) }
        }
        if (ui.requiereFechaVencimiento) AppTextField(value = ui.fechaVencimiento, onValueChange = { viewModel.updateFechaVencimiento(it) },
            label = "Vence (aaaa-mm-dd)", isError = ui.errorFechaVencimiento != null, supportingText = ui.errorFechaVencimiento)
        AppTextField(value = ui.nombreReferencia, onValueChange = viewModel::updateNombreReferencia, label = "Referencia")
        if (ui.mostrarDireccion) AppTextField(value = ui.direccionEntrega, onValueChange = viewModel::updateDireccionEntrega, label = "Dirección de entrega")
        AppTextField(value = ui.observacion, onValueChange = viewModel::updateObservacion, label = "Observación")
        ui.lineas.forEach { l ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppText("${l.cantidad.stripTrailingZeros().toPlainString()} ${l.unidadMedida.orEmpty()} ${l.nombreProducto}", modifier = Modifier.weight(1f))
                AppText(q(l.subtotal))
                if (l.comboUid == null && l.id !in ui.lineasEnOperacion) AppTextButton(onClick = { editando = l }, text = "Editar")
                if (ui.puedeEliminarLineas && l.id !in ui.lineasEnOperacion) AppTextButton(onClick = {
                    val uid = l.comboUid
                    if (uid != null) viewModel.eliminarCombo(uid) else viewModel.eliminarLinea(l.id)
                }, text = "Quitar")
            }
        }
        if (viewModel.puedeAgregarProductos) AppTextButton(onClick = viewModel::abrirBuscador, text = "+ Agregar producto", enabled = !ui.isAgregandoLinea)
        AppText("Total ${q(ui.total)}", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppOutlinedButton(onClick = onCerrar) { AppText("Cerrar") }
            AppOutlinedButton(onClick = viewModel::guardarEncabezado, enabled = ui.puedeGuardar) { AppText("Guardar") }
            if (viewModel.puedeDescartar) AppOutlinedButton(onClick = { viewModel.abrirDialogDescartar() }) { AppText("Descartar") }
            AppButton(onClick = viewModel::iniciarConfirmacion, text = "Cobrar", enabled = ui.avisoProcesadaPorOtro == null && !ui.advertenciaCliente)
        }
    }
    editando?.let { l ->
        var cantidad by remember(l.id) { mutableStateOf((l.cantidadPresentacion ?: l.cantidad).stripTrailingZeros().toPlainString()) }
        var comentario by remember(l.id) { mutableStateOf(l.comentario.orEmpty()) }
        val nueva = cantidad.replace(',', '.').toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
        AppDialog(onDismissRequest = { editando = null }) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("Editar ${l.nombreProducto}", fontWeight = FontWeight.Bold)
                AppTextField(value = cantidad, onValueChange = { cantidad = it }, label = "Cantidad")
                AppTextField(value = comentario, onValueChange = { comentario = it }, label = "Comentario")
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    AppOutlinedButton(onClick = { editando = null }) { AppText("Cancelar") }
                    AppButton(onClick = { nueva?.let { viewModel.editarLinea(l, it, comentario) }; editando = null }, text = "Guardar", enabled = nueva != null)
                }
            }
        }
    }
    if (ui.mostrarBuscador) AppDialog(onDismissRequest = viewModel::cerrarBuscador) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Agregar producto", fontWeight = FontWeight.Bold)
            AppTextField(value = ui.busquedaBuscador, onValueChange = viewModel::setBusquedaBuscador, label = "Buscar")
            if (ui.cargandoBuscador) AppText("Buscando...")
            Column(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                ui.productosBuscador.map(viewModel::productoUi).forEach { p ->
                    p.presentaciones.forEach { pres ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            AppText("${p.nombre} · ${pres.nombre}", modifier = Modifier.weight(1f), maxLines = 1)
                            AppTextButton(onClick = { viewModel.agregarProductoSeleccionado(p, pres.id, 1.0) }, text = "Agregar", enabled = !ui.isAgregandoLinea)
                        }
                    }
                }
            }
            AppOutlinedButton(onClick = viewModel::cerrarBuscador) { AppText("Cerrar") }
        }
    }
    if (ui.mostrarDialogDescartar) AppDialog(onDismissRequest = viewModel::cerrarDialogDescartar) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Descartar pedido ${ui.numeroVenta}", fontWeight = FontWeight.Bold)
            AppTextField(value = ui.motivoDescarte, onValueChange = viewModel::updateMotivoDescarte, label = "Motivo")
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppOutlinedButton(onClick = viewModel::cerrarDialogDescartar) { AppText("Cancelar") }
                AppButton(onClick = { viewModel.confirmarDescarte() }, text = "Descartar", enabled = ui.motivoDescarte.isNotBlank() && !ui.isDescartando)
            }
        }
    }
}

/** Cobro del borrador: forma de pago, monto recibido o referencia; al confirmar, imprimir. */
@Composable
fun ConfirmarBorradorPanel(
    viewModel: ConfirmarBorradorViewModel,
    ventaId: Long,
    aperturaCajaId: Long?,
    onVolver: () -> Unit,
    onConfirmado: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val st by viewModel.uiState.collectAsState()
    val cs = AppTheme.colorScheme
    var aviso by remember(ventaId) { mutableStateOf<String?>(null) }
    LaunchedEffect(ventaId) { viewModel.cargar(ventaId) }
    LaunchedEffect(viewModel) { viewModel.events.collect { e -> if (e is ConfirmarBorradorEvent.VentaYaProcesada) aviso = e.mensaje } }
    Column(modifier.verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText("Cobrar pedido ${st.numeroVenta} · ${st.clienteNombre}", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
        aviso?.let { AppText(it, color = cs.error) }
        if (st.cargando) { AppText("Cargando..."); return@Column }
        st.lineas.forEach { l -> AppText("• ${l.nombreTicket ?: l.nombreProducto}", style = AppTheme.typography.bodySmall) }
        AppText("Total ${q(st.total)}", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleLarge)
        if (st.resultado != null) {
            AppText("Venta confirmada", color = cs.primary, fontWeight = FontWeight.Bold)
            if (st.cambio.signum() > 0) AppText("Cambio ${q(st.cambio)}")
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                if (viewModel.puedeImprimir) AppOutlinedButton(onClick = viewModel::imprimir) { AppText("Imprimir") }
                if (viewModel.puedeCompartir) AppOutlinedButton(onClick = viewModel::compartir, enabled = !st.generandoCompartir) {
                    AppText(if (st.generandoCompartir) "Generando..." else "Compartir")
                }
                AppButton(onClick = onConfirmado, text = "Listo")
            }
            st.compartir?.archivos?.forEach { (formato, archivo) ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppText(formato.etiqueta, modifier = Modifier.weight(1f))
                    AppTextButton(onClick = { viewModel.recordarFormatoCompartir(formato); viewModel.guardarArchivoCompartir(archivo) }, text = "Guardar")
                    AppTextButton(onClick = { if (viewModel.copiarArchivoCompartir(archivo)) viewModel.avisarArchivoCopiado("Copiado al portapapeles") }, text = "Copiar")
                    AppTextButton(onClick = { viewModel.abrirArchivoCompartir(archivo) }, text = "Abrir")
                    AppTextButton(onClick = { viewModel.mostrarArchivoCompartir(archivo) }, text = "Carpeta")
                }
            }
            if (st.compartir != null) AppTextButton(onClick = viewModel::cerrarCompartir, text = "Cerrar compartir")
            (st.errorCompartir ?: st.avisoCompartir?.second ?: st.avisoEnviado)?.let { AppText(it, color = cs.primary) }
            return@Column
        }
        if (!st.esCredito) Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            TipoPagoVenta.entries.forEach { t -> AppBadgeChip(label = t.name.lowercase().replaceFirstChar { it.uppercase() }, isSelected = st.tipoPago == t, onClick = { viewModel.updateTipoPago(t) }) }
        }
        if (st.entraEfectivo) {
            var recibido by remember(ventaId) { mutableStateOf("") }
            AppTextField(value = recibido, onValueChange = { recibido = it; viewModel.updateMontoRecibido(centavos(it)) }, label = "Monto recibido")
            if (st.cambio.signum() > 0) AppText("Cambio ${q(st.cambio)}")
        }
        if (st.tipoPago != TipoPagoVenta.EFECTIVO) AppTextField(value = st.referencia, onValueChange = viewModel::updateReferencia, label = "Referencia")
        st.errorPago?.let { AppText(it, color = cs.error) }
        st.stockFaltantes.forEach { AppText("${it.nombre}: necesita ${it.textoNecesita}, hay ${it.textoDisponible}", color = cs.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppOutlinedButton(onClick = onVolver, enabled = !st.isConfirmando) { AppText("Volver") }
            AppButton(onClick = { viewModel.intentarConfirmar(aperturaCajaId) }, text = if (st.isConfirmando) "Confirmando..." else "Confirmar cobro",
                enabled = st.puedeConfirmar && !st.isConfirmando)
        }
    }
    if (st.mostrarDialogReferencia) AppDialog(onDismissRequest = viewModel::cerrarDialogReferencia) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("¿Cobrar sin referencia?")
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppOutlinedButton(onClick = viewModel::cerrarDialogReferencia) { AppText("Volver") }
                AppButton(onClick = { viewModel.cerrarDialogReferencia(); viewModel.confirmar(aperturaCajaId) }, text = "Cobrar")
            }
        }
    }
}
