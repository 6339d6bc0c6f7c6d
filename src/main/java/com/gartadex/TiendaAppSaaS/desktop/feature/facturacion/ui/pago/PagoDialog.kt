/*
 * Shows the checkout dialog for an order from the PagoViewModel state, plus small pieces that the
 * pending-order panels reuse. The main dialog shows one of three views. Once a result exists it
 * shows the result with print and share actions. With no items it shows a notice. Otherwise it
 * shows the payment form: document type, payment method or mixed payments, client, method-specific
 * fields, credit details, messages and the action buttons. Edits go either straight to view-model
 * setters or through the PagoAcciones built from it. A separate sharing dialog appears whenever
 * the state carries a document to share. All amounts are in cents and go through centavosQ.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadgeChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion

/**
 * Divides cents by 100.0 and formats with grouping and two decimals, so 123456 becomes
 * "Q1,234.56". String.format without a locale uses the JVM default locale, which decides the
 * separators.
 */
private fun centavosQ(c: Long): String = "Q" + String.format("%,.2f", c / 100.0)

/** Cobro del pedido: método, monto recibido y cliente; al registrar la venta ofrece imprimir. */
@Composable
fun PagoDialog(viewModel: PagoViewModel, onCerrar: () -> Unit, onCompletado: () -> Unit) {
    // Each new state emission recomposes the whole dialog, including the sharing dialog below.
    val s by viewModel.uiState.collectAsState()
    val cs = AppTheme.colorScheme
    // Keyed on the view model, so the actions object is built once per view model rather than on
    // every recomposition.
    val a = remember(viewModel) { PagoAcciones.de(viewModel) }
    // Outside clicks and back are ignored while a charge is being processed, so the dialog cannot
    // close mid-charge.
    AppDialog(onDismissRequest = { if (!s.procesando) onCerrar() }) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // Copied to a local so the null check below smart-casts it.
            val resultado = s.resultado
            // A result replaces the whole form; the form below is drawn only while resultado is
            // null.
            if (resultado != null) {
                // A draft saved on the device (Guardar en local) is a registered sale with no number, not an order sent.
                val enviadoACaja = s.esBorrador && resultado.numeroVenta != null
                // The quote title takes priority over the sent-to-register title, which takes
                // priority over the plain sale title.
                AppText(if (s.esCotizacion) "Cotización registrada" else if (enviadoACaja) "Pedido enviado a caja" else "Venta registrada", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
                if (enviadoACaja) AppText("${resultado.numeroVenta} queda pendiente; se cobra en Mi caja.")
                // Change is shown only when strictly positive.
                if (s.cambio > 0) AppText("Cambio: ${centavosQ(s.cambio)}")
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    // Printing and sharing are offered only for non-draft results, and each button
                    // appears only when its nullable handler is set.
                    if (!s.esBorrador) a.onImprimir?.let { AppOutlinedButton(onClick = it) { AppText("Imprimir") } }
                    // Disabled while the shared document is being generated, so a second request
                    // cannot start.
                    if (!s.esBorrador) a.onCompartir?.let { AppOutlinedButton(onClick = it, enabled = !s.generandoCompartir) { AppText("Compartir") } }
                    AppButton(onClick = onCompletado, text = "Nueva venta")
                }
                (s.impresion as? EstadoImpresion.Error)?.let { AppText(it.mensaje, color = cs.error) }
                // Sharing errors show in the error color, under any printing error.
                s.errorCompartir?.let { AppText(it, color = cs.error) }
                (s.avisoEnviado ?: s.avisoCompartir?.second)?.let { AppText(it, color = cs.onSurfaceVariant) }
                // Ends the Column lambda early, so the payment form is not drawn under the result.
                return@Column
            }
            // An empty item list means either still loading or a loaded order with no lines;
            // inicializado tells the two apart.
            if (s.items.isEmpty()) {
                AppText(if (s.inicializado) "El pedido no tiene productos." else "Cargando pedido…")
                AppButton(onClick = onCerrar, text = "Cerrar")
                return@Column
            }
            // The header total is formatted from cents like every other amount here.
            AppText("Cobrar ${centavosQ(s.total)}", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleLarge)
            AppText("${s.items.size} línea(s)", color = cs.onSurfaceVariant)
            // Document type chips appear only when FEL is in use and the sale is not a quote.
            if (s.usaFel && !s.esCotizacion) Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                TipoDocumento.entries.forEach { t -> AppBadgeChip(label = t.label, isSelected = s.tipoDocumento == t, onClick = { a.onSetTipo(t) }) }
            }
            // Quotes get an expiry date field instead of payment method chips; the two lines are
            // mutually exclusive on esCotizacion.
            if (s.esCotizacion) AppTextField(value = s.cotizacionVencimiento, onValueChange = a.onVencimientoCotizacion, label = "Vence (aaaa-mm-dd)")
            if (!s.esCotizacion) Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // Restricted methods are left out of the chips, but the Mixto toggle is always
                // offered.
                MetodoPago.entries.filter { it !in s.metodosRestringidos }.forEach { m ->
                    AppBadgeChip(label = m.label, isSelected = s.metodoPago == m, onClick = { viewModel.setMetodoPago(m) })
                }
                AppBadgeChip(label = "Mixto", isSelected = s.esMixto, onClick = a.onToggleMixto)
            }
            // In mixed mode each entry of s.pagos gets its own rows. Every callback passes the
            // index i so the view model knows which entry changed.
            if (s.esMixto) s.pagos.forEachIndexed { i, e ->
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    // Each mixed entry can pick only methods flagged esMixtoElegible, so the list
                    // can differ from the single-method chips.
                    MetodoPago.entries.filter { it.esMixtoElegible }.forEach { m -> AppBadgeChip(label = m.label, isSelected = e.tipo == m, onClick = { a.onSetPagoTipo(i, m) }) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppMoneyField(cents = e.monto, onCentsChange = { a.onSetPagoMonto(i, it) }, label = "Monto", modifier = Modifier.weight(1f), clearBehavior = ClearBehavior.SET_NULL)
                    // An authorization field appears only for a card entry, and a reference field
                    // only for a transfer entry.
                    if (e.tipo == MetodoPago.TARJETA) AppTextField(value = e.autorizacion, onValueChange = { a.onSetPagoAutorizacion(i, it) }, label = "Autorización", modifier = Modifier.weight(1f))
                    if (e.tipo == MetodoPago.TRANSFERENCIA) AppTextField(value = e.referencia, onValueChange = { a.onSetPagoReferencia(i, it) }, label = "Referencia", modifier = Modifier.weight(1f))
                }
            }
            // Every keystroke goes straight to the view model's client search.
            AppTextField(value = s.clienteBusqueda, onValueChange = viewModel::setBusquedaCliente, label = "Cliente (NIT o nombre; vacío = CF)")
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // NIT lookup is offered only when felConsultaNit is set, and it is disabled while
                // a lookup is running.
                if (s.felConsultaNit) AppOutlinedButton(onClick = a.onBuscarPorNit, enabled = !s.cargandoNit) { AppText("Buscar NIT") }
                AppOutlinedButton(onClick = a.onSeleccionarCF) { AppText("Consumidor Final") }
                if (s.clienteConfirmado) AppTextButton(onClick = a.onLimpiarCliente, text = "Quitar cliente")
            }
            // Name and NIT appear only once a client has been confirmed.
            if (s.clienteConfirmado) AppText("Cliente: ${s.clienteNombre} · NIT ${s.clienteNit}", fontWeight = FontWeight.Bold)
            if (s.esClienteCF) AppTextField(value = s.clienteAliasCF, onValueChange = a.onAliasCF, label = "Nombre en el documento (opcional)")
            // Shows the name and NIT returned by the lookup when the new-client form flag is on.
            if (s.clienteBusquedaMostrarForm) AppText("SAT: ${s.clienteNuevoNombre} (NIT ${s.clienteNuevoTelefonoNit})")
            s.errorNit?.let { AppText(it, color = cs.error) }
            // At most five suggestions are shown. Each label joins the non-null name and NIT with
            // " · ", so a missing one leaves no stray separator.
            s.sugerencias.take(5).forEach { sug ->
                AppOutlinedButton(onClick = { viewModel.seleccionarClienteDesdeAutocompletar(sug) }) { AppText(listOfNotNull(sug.nombreCompleto, sug.nit).joinToString(" · ")) }
            }
            // This block depends only on metodoPago, not on esMixto, and a null method draws
            // nothing.
            when (s.metodoPago) {
                MetodoPago.CONTADO -> {
                    // Change is shown again under the received amount whenever it is positive.
                    AppMoneyField(cents = s.montoRecibido, onCentsChange = viewModel::setMontoRecibido, label = "Monto recibido", clearBehavior = ClearBehavior.SET_NULL)
                    if (s.cambio > 0) AppText("Cambio: ${centavosQ(s.cambio)}")
                }
                // Card payments take an authorization and the last four digits side by side.
                MetodoPago.TARJETA -> Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppTextField(value = s.autorizacion, onValueChange = a.onAutorizacion, label = "Autorización", modifier = Modifier.weight(1f))
                    AppTextField(value = s.ultimos4, onValueChange = viewModel::setUltimos4, label = "Últimos 4 dígitos", modifier = Modifier.weight(1f))
                }
                MetodoPago.TRANSFERENCIA -> AppTextField(value = s.referencia, onValueChange = viewModel::setReferencia, label = "Referencia")
                // Credit sales take a due date as free text in the aaaa-mm-dd form.
                MetodoPago.CREDITO -> AppTextField(value = s.creditoFecha, onValueChange = viewModel::setCreditoFecha, label = "Vence (aaaa-mm-dd)")
                MetodoPago.ABONADO -> AppMoneyField(cents = s.montoAbono, onCentsChange = viewModel::setMontoAbono, label = "Abono", clearBehavior = ClearBehavior.SET_NULL)
                null -> Unit
            }
            // Credit details apply to both credit and partial-payment sales.
            if (s.metodoPago == MetodoPago.CREDITO || s.metodoPago == MetodoPago.ABONADO) {
                // Limit, pending balance and available amount are all in cents.
                s.clienteInfoPago?.let { AppText("Límite ${centavosQ(it.limiteCredito)} · saldo ${centavosQ(it.saldoPendiente)} · disponible ${centavosQ(it.saldoDisponible)}") }
                s.motivoCreditoBloqueado?.let { AppText(it, color = cs.error) }
                // A met requirement gets a check mark, a missing one gets a cross in the error
                // color, and any other state gets a dot. A non-null detail is appended after a
                // dash.
                s.requisitosCredito.forEach { r ->
                    AppText((if (r.estado == EstadoRequisito.CUMPLE) "✔ " else if (r.estado == EstadoRequisito.FALTA) "✘ " else "· ") + r.etiqueta + (r.detalle?.let { " — $it" } ?: ""),
                        color = if (r.estado == EstadoRequisito.FALTA) cs.error else cs.onSurface, style = AppTheme.typography.bodySmall)
                }
            }
            // The validation message uses the muted color, not the error color.
            s.mensajeValidacion?.let { AppText(it, color = cs.onSurfaceVariant) }
            (s.fallbackOfflineMotivo ?: s.intentoGuardarLocalBloqueado)?.let { AppText(it, color = cs.error) }
            // General errors appear after the offline and local-save messages.
            s.error?.let { AppText(it, color = cs.error) }
            // Each stock shortage gets its own line with the needed and available texts.
            s.stockFaltantes.forEach { AppText("${it.nombre}: necesita ${it.textoNecesita}, hay ${it.textoDisponible}", color = cs.error, style = AppTheme.typography.bodySmall) }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // Cancel is disabled while processing, matching the dismiss guard above.
                AppOutlinedButton(onClick = onCerrar, enabled = !s.procesando) { AppText("Cancelar") }
                // Local save is offered when it is allowed or when the offline fallback is shown,
                // and it always passes false.
                if (s.puedeGuardarLocal || s.mostrarFallbackOffline) AppOutlinedButton(onClick = { a.onGuardarLocal(false) }, enabled = !s.procesando) { AppText("Guardar en local") }
                // When only a local save applies, the confirm button is hidden entirely rather
                // than disabled.
                if (!s.soloGuardarLocalEfectivo) AppButton(onClick = a.onConfirmar, text = if (s.procesando) "Procesando..." else "Confirmar cobro", enabled = !s.procesando)
            }
        }
    }
    // The sharing dialog sits outside the main dialog's content, so it can show alongside it;
    // dismissing it calls cerrarCompartir.
    s.compartir?.let { doc ->
        AppDialog(onDismissRequest = viewModel::cerrarCompartir) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // A null document number leaves just the word "Compartir".
                AppText("Compartir ${doc.numeroDocumento.orEmpty()}", style = AppTheme.typography.titleMedium)
                // Each entry pairs a format with its file and gets one row of actions.
                doc.archivos.forEach { (formato, archivo) ->
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        AppText(formato.etiqueta)
                        // Records the chosen format before saving the file.
                        AppTextButton(onClick = { viewModel.recordarFormatoCompartir(formato); viewModel.guardarArchivoCompartir(archivo) }, text = "Guardar")
                        // The copied notice is sent only when the copy reports success.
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

// Piezas del cobro que los paneles del pedido pendiente importan de aquí.

/** Aviso con fondo de color, icono opcional y texto. */
@Composable
internal fun AvisoBox(texto: String, fondo: Color, acento: Color, icono: ImageVector? = null) {
    Row(
        Modifier.fillMaxWidth().clip(AppTheme.shapes.large).background(fondo).padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is drawn only when one is given, and it has no description because the text
        // carries the message.
        icono?.let { AppIcon(it, contentDescription = null, tint = acento, modifier = Modifier.size(18.dp)) }
        AppText(texto, color = acento, style = AppTheme.typography.labelMedium)
    }
}

/** Etiqueta de sección con su icono. */
@Composable
internal fun SectionLabel(text: String, icon: ImageVector) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        AppIcon(icon, contentDescription = null, tint = AppTheme.colorScheme.primary, modifier = Modifier.size(16.dp))
        AppText(text, style = AppTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.primary)
    }
}

/** Fila de monto: rótulo a la izquierda y valor destacado a la derecha. */
@Composable
internal fun FilaMonto(label: String, valor: String, valorColor: Color = Color.Unspecified) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        AppText(label, style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurfaceVariant)
        AppText(valor, style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = valorColor)
    }
}

/** Faltantes de stock del pedido: como error (bloquea) o como advertencia. */
@Composable
internal fun StockAdvertenciaSection(items: List<FaltanteDetalle>, colorError: Boolean) {
    val cs = AppTheme.colorScheme
    // colorError switches the text, the icon and the background together between the error and
    // tertiary palettes.
    val color = if (colorError) cs.error else cs.tertiary
    Column(
        Modifier.fillMaxWidth().clip(AppTheme.shapes.large).background(if (colorError) cs.errorContainer else cs.tertiaryContainer)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(AppIcons.warning, contentDescription = null, tint = color, modifier = Modifier.size(16.dp))
            AppText("Stock insuficiente", color = color, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.labelLarge)
        }
        // Uses the same shortage wording as the main dialog, in a smaller style.
        items.forEach { AppText("${it.nombre}: necesita ${it.textoNecesita}, hay ${it.textoDisponible}", color = color, style = AppTheme.typography.labelSmall) }
    }
}

/** Tarjeta del cliente elegido con su NIT y segmento, y la acción de quitarlo. */
@Composable
internal fun ClienteSeleccionadoCard(cliente: ClientePago, onLimpiar: () -> Unit) {
    val cs = AppTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().clip(AppTheme.shapes.large).background(cs.secondaryContainer).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AppIcon(AppIcons.person, contentDescription = null, tint = cs.onSecondaryContainer, modifier = Modifier.size(20.dp))
        Column(Modifier.weight(1f)) {
            AppText(cliente.nombre, fontWeight = FontWeight.SemiBold, color = cs.onSecondaryContainer)
            // A blank NIT reads as CF, and a null segment is dropped along with its separator.
            AppText(listOfNotNull("NIT ${cliente.nit.ifBlank { "CF" }}", cliente.segmento).joinToString(" · "),
                style = AppTheme.typography.labelSmall, color = cs.onSecondaryContainer)
        }
        AppTextButton(onClick = onLimpiar, text = "Quitar")
    }
}

/** Tarjeta de un método de pago; la elegida va resaltada. */
@Composable
internal fun MetodoCard(metodo: MetodoPago, seleccionado: Boolean, bloqueado: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // A selected card gets a thicker primary border and container color. A blocked card keeps its
    // look but ignores clicks.
    Column(
        Modifier.fillMaxWidth().clip(AppTheme.shapes.large)
            .background(if (seleccionado) cs.primaryContainer else cs.surfaceContainerLow)
            .border(if (seleccionado) 2.dp else 1.dp, if (seleccionado) cs.primary else cs.outlineVariant, AppTheme.shapes.large)
            .clickable(enabled = !bloqueado, onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        AppText(metodo.label, fontWeight = FontWeight.SemiBold, color = if (seleccionado) cs.onPrimaryContainer else cs.onSurface)
        AppText(metodo.descripcion, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
    }
}

/** Límite, saldo y disponible del crédito del cliente (centavos). */
@Composable
internal fun InfoCreditoPanel(info: ClienteInfoPagoUiModel?, cargando: Boolean) {
    // Loading takes priority; when not loading and info is null, nothing is drawn.
    when {
        cargando -> AppText("Consultando crédito del cliente…", style = AppTheme.typography.labelSmall)
        info != null -> Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            FilaMonto("Límite de crédito", centavosQ(info.limiteCredito))
            FilaMonto("Saldo pendiente", centavosQ(info.saldoPendiente))
            FilaMonto("Disponible", centavosQ(info.saldoDisponible), AppTheme.colorScheme.primary)
            // The observation shows only when it is non-blank.
            info.observacion?.takeIf { it.isNotBlank() }?.let { AppText(it, style = AppTheme.typography.labelSmall) }
        }
    }
}

/** Campo de fecha (aaaa-mm-dd) con su error. */
@Composable
internal fun DateField(value: String, label: String, onValueChange: (String) -> Unit, isError: String?) {
    // The error string both flags the field as errored and supplies its supporting text, so null
    // means no error.
    AppTextField(value = value, onValueChange = onValueChange, label = "$label (aaaa-mm-dd)", isError = isError != null,
        supportingText = isError, modifier = Modifier.fillMaxWidth())
}

/** Chips del tipo de venta (directa, con preparación, con preparación y entrega). */
@Composable
internal fun TipoVentaChips(tipoSeleccionado: TipoVenta, onSelectTipo: (TipoVenta) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The when covers every TipoVenta, so a new entry will not compile until it gets a label
        // here.
        TipoVenta.entries.forEach { t ->
            AppBadgeChip(label = when (t) {
                TipoVenta.DIRECTA -> "Directa"
                TipoVenta.CON_PREPARACION -> "Con preparación"
                TipoVenta.CON_PREP_Y_ENTREGA -> "Con entrega"
            }, isSelected = t == tipoSeleccionado, onClick = { onSelectTipo(t) })
        }
    }
}
