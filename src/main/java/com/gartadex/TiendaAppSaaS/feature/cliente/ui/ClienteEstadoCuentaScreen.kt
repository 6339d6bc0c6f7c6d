/*
 * Draws a customer's account statement and wires two view models together: the list model owns the
 * loaded account, paging, export notices and the payment form, and the sale-detail model follows
 * every open and close of a sale. The top composable starts loading when the customer changes and
 * bundles the callbacks into one EstadoCuentaAcciones value. It also listens for exported files,
 * hands each to the caller's saver and reports the outcome back. EstadoCuentaContent renders the
 * header, the notices and a table paged locally over the full sales list, plus a side card for the
 * open sale. Payment and result dialogs appear only while their state fields are non-null.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.AbonoMasivoResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.EstadoCuentaVentaItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Estado de cuenta de un cliente (hub ESTADO_CUENTA): ventas con saldo, total por cobrar, cobro
 * en un solo abono repartido entre las ventas, exportación y el detalle de una venta.
 */
@Composable
fun ClienteEstadoCuentaScreen(
    viewModel: ClienteEstadoCuentaViewModel,
    detalleViewModel: VentaDetalleViewModel,
    clienteId: Long,
    onExportar: suspend (ArchivoEstadoCuenta) -> Boolean,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.uiState.collectAsState()
    // Keyed on clienteId, so a different customer cancels the previous effect and initialises
    // again; recompositions with the same id do not reload.
    LaunchedEffect(clienteId) { viewModel.inicializar(clienteId) }
    // Remembered per view-model pair, so the callbacks are rebuilt only when either instance
    // changes.
    val acciones = remember(viewModel, detalleViewModel) {
        // Opening and closing always touch both view models, so the highlighted row and the detail
        // stay on the same sale; escape returns true only when a sale was open and closed, false
        // otherwise.
        EstadoCuentaAcciones(
            recargar = viewModel::cargar,
            abrirVenta = { id -> viewModel.abrirVenta(id); detalleViewModel.abrir(id) },
            cerrarVenta = { viewModel.cerrarVenta(); detalleViewModel.cerrar() },
            escape = { if (viewModel.uiState.value.ventaId != null) { viewModel.cerrarVenta(); detalleViewModel.cerrar(); true } else false },
            abrirCobro = viewModel::abrirCobro,
            cambiarPageSize = viewModel::cambiarPageSize,
            cargarPagina = viewModel::cargarPagina,
            exportar = viewModel::exportar,
            cerrarAvisoExportacion = viewModel::cerrarAvisoExportacion,
        )
    }
    // Una venta descartada o cambiada en su detalle recarga el estado de cuenta.
    LaunchedEffect(detalleViewModel) { detalleViewModel.evento.collect(EventoDetalleCollector(acciones, viewModel)) }
    // The collector below lives as long as the view model, so it reads the latest onExportar
    // through this holder instead of restarting when the caller passes a new lambda.
    val exportar = rememberUpdatedState(onExportar)
    LaunchedEffect(viewModel) {
        viewModel.archivoExportado.collect { archivo ->
            val guardado = runCatching { exportar.value(archivo) }.getOrDefault(false)
            // Passes the file name when saving succeeded and null otherwise: a saver returning
            // true for "cuenta.xlsx" reports "cuenta.xlsx", while false or an exception reports
            // null.
            viewModel.archivoGuardado(archivo.nombre.takeIf { guardado })
        }
    }
    EstadoCuentaContent(
        uiState = state,
        acciones = acciones,
        puedeCobrar = viewModel.puedeCobrar,
        modifier = modifier,
    )
    // The payment dialog exists only while state.cobro holds a form; the total text is empty when
    // no account is loaded yet, and every form change goes straight to the view model.
    state.cobro?.let { form ->
        CobroCuentaPanel(
            form = form,
            total = state.estadoCuenta?.totalPorCobrar?.formatCurrencyWithSymbol().orEmpty(),
            fuentes = state.fuentesCobro,
            cargandoFuentes = state.cargandoContextoCobro,
            callbacks = CobroCuentaCallbacks(
                onTipoPago = viewModel::updateTipoPago,
                onMontoCents = viewModel::updateMontoCents,
                onMontoRecibidoCents = viewModel::updateMontoRecibidoCents,
                onReferencia = viewModel::updateReferencia,
                onAbrirSelectorFuente = viewModel::abrirSelectorFuente,
                onCerrarSelectorFuente = viewModel::cerrarSelectorFuente,
                onSeleccionarFuente = viewModel::seleccionarFuente,
                onConfirmar = viewModel::confirmarCobro,
                onCancelarError = viewModel::cancelarCobroTrasError,
                onBack = viewModel::cerrarCobro,
            ),
        )
    }
    // The result dialog stays until cerrarResultado clears state.resultado.
    state.resultado?.let { ResultadoCobroDialog(it, viewModel::cerrarResultado) }
}

/**
 * Renders everything from uiState and acciones; the only state it keeps itself is whether the
 * export menu is open.
 */
@Composable
internal fun EstadoCuentaContent(
    uiState: ClienteEstadoCuentaUiState,
    acciones: EstadoCuentaAcciones,
    modifier: Modifier = Modifier,
    puedeCobrar: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    val cuenta = uiState.estadoCuenta
    var menuExportar by remember { mutableStateOf(false) }
    // Without view permission only the message is drawn and the function returns, so no header,
    // buttons or table appear.
    if (uiState.sinPermisoVer) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            AppText("No tienes permiso para ver el estado de cuenta.", color = cs.error)
        }
        return
    }
    Column(modifier = modifier.fillMaxSize().padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Column(Modifier.weight(1f)) {
                AppText("Total por cobrar", color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium)
                // A missing account shows a dash; the amount turns to the error color only when it
                // is strictly positive, and null counts as zero.
                AppText(cuenta?.totalPorCobrar?.formatCurrencyWithSymbol() ?: "—", style = AppTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold, color = if ((cuenta?.totalPorCobrar?.signum() ?: 0) > 0) cs.error else cs.onSurface)
                cuenta?.let {
                    // Credit figures appear only once an account is loaded.
                    AppText("${it.cantidadVentasConSaldo} venta(s) con saldo · Límite ${it.limiteCredito.formatCurrencyWithSymbol()} · Disponible ${it.saldoDisponible.formatCurrencyWithSymbol()}",
                        color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
                }
            }
            AppOutlinedButton(onClick = acciones.recargar, enabled = !uiState.isLoading) { AppText("Recargar") }
            Box {
                // Export is disabled while an export runs, and each menu option closes the menu
                // before asking the view model for that format.
                AppOutlinedButton(onClick = { menuExportar = true }, enabled = !uiState.isExportando) { AppText("Exportar") }
                AppDropdownMenu(expanded = menuExportar, onDismiss = { menuExportar = false }, options = listOf(
                    AppMenuOption("Excel", onClick = { menuExportar = false; acciones.exportar(ExportFormato.EXCEL) }),
                    AppMenuOption("PDF", onClick = { menuExportar = false; acciones.exportar(ExportFormato.PDF) }),
                ))
            }
            // Hidden without payment permission, and enabled only when something is owed: a total
            // of zero, a negative total or no account leaves it disabled.
            if (puedeCobrar) AppButton(onClick = acciones.abrirCobro, enabled = (cuenta?.totalPorCobrar?.signum() ?: 0) > 0, text = "Cobrar")
        }
        // A finished export shows the saved name in the primary color and a failure shows its
        // message in the error color, until Cerrar clears the notice.
        uiState.aviso?.let { aviso ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    when (aviso) { is AvisoArchivo.Listo -> "Archivo guardado: ${aviso.nombre}"; is AvisoArchivo.Error -> aviso.mensaje },
                    color = if (aviso is AvisoArchivo.Error) cs.error else cs.primary, modifier = Modifier.weight(1f),
                )
                AppTextButton(onClick = acciones.cerrarAvisoExportacion, text = "Cerrar")
            }
        }
        // A load error is shown above the table without hiding the data already loaded.
        uiState.error?.let { AppText(it, color = cs.error) }
        val ventas = cuenta?.ventas.orEmpty()
        // Ceiling division for the page count: 23 sales at a page size of 10 give (23 + 9) / 10 =
        // 3 pages, and 0 sales give 0, raised to 1.
        val paginas = ((ventas.size + uiState.pageSize - 1) / uiState.pageSize).coerceAtLeast(1)
        // Clamps a stale page index: page 5 with 3 pages shows page 2, the last one.
        val pagina = uiState.page.coerceIn(0, paginas - 1)
        // Slices the current page locally: page 2 with a size of 10 drops 20 and keeps sales 21 to
        // 23 of 23.
        val visibles = ventas.drop(pagina * uiState.pageSize).take(uiState.pageSize)
        Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
                // The spinner shows only before any account exists; a reload over a loaded account
                // keeps the table, and no account after loading ends shows the empty message.
                when {
                    cuenta == null && uiState.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AppCircularProgressIndicator() }
                    ventas.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        AppText("El cliente no tiene saldos pendientes.", color = cs.onSurfaceVariant)
                    }
                    else -> TablaSaldos(visibles, uiState, acciones)
                }
            }
            // Looks in the visible page first, then in the whole list, so the detail stays open
            // when its sale is on another page; an id that is null or not in the list shows no
            // card.
            val abierta = visibles.firstOrNull { it.ventaId == uiState.ventaId } ?: ventas.firstOrNull { it.ventaId == uiState.ventaId }
            if (abierta != null) VentaSaldoDetalle(abierta, acciones.cerrarVenta, Modifier.width(360.dp).fillMaxHeight())
        }
        if (paginas > 1) AppPagination(page = pagina, totalPages = paginas, loading = uiState.isLoading, onPage = acciones.cargarPagina)
    }
}

/**
 * Draws a fixed header and a lazy list of rows that use the same column layout.
 */
@Composable
private fun TablaSaldos(ventas: List<EstadoCuentaVentaItemResponse>, state: ClienteEstadoCuentaUiState, acciones: EstadoCuentaAcciones) {
    // A single ColumnasSaldo instance serves the header and every row, so cells line up: the date
    // column takes a fixed width and the others share the space by weight.
    val col = remember { ColumnasSaldo(false) }
    // Keyed on the visible list, so changing page or reloading resets the selected row to -1,
    // none.
    val foco = remember(ventas) { mutableStateOf(-1) }
    val focoTabla = remember { FocusRequester() }
    val cs = AppTheme.colorScheme
    // The column takes focus through focoTabla, which is also handed to each row.
    Column(Modifier.fillMaxSize().focusRequester(focoTabla).focusable()) {
        Row(Modifier.fillMaxWidth().background(cs.surfaceContainerLow).padding(Dimens.spaceMedium)) {
            val st = AppTheme.typography.labelSmall
            AppText("DOCUMENTO", Modifier.weight(col.documento), style = st, color = cs.onSurfaceVariant)
            AppText("FECHA", Modifier.width(col.fecha), style = st, color = cs.onSurfaceVariant)
            AppText("VENCE", Modifier.weight(col.vence), style = st, color = cs.onSurfaceVariant)
            AppText("ESTADO", Modifier.weight(col.estado), style = st, color = cs.onSurfaceVariant)
            AppText("TOTAL", Modifier.weight(col.total), style = st, color = cs.onSurfaceVariant, textAlign = TextAlign.End)
            AppText("PAGADO", Modifier.weight(col.pagado), style = st, color = cs.onSurfaceVariant, textAlign = TextAlign.End)
            AppText("SALDO", Modifier.weight(col.saldo), style = st, color = cs.onSurfaceVariant, textAlign = TextAlign.End)
        }
        LazyColumn(Modifier.fillMaxSize(), state = rememberLazyListState()) {
            // Rows are keyed by ventaId, so the ids must be unique within a page; the item builder
            // returned for each row is invoked with this item scope and the index.
            items(ventas.size, key = { ventas[it].ventaId }) { index ->
                FilaIndexadaContenido(ventas, col, state, foco, acciones, focoTabla)(this, index)
            }
        }
    }
}

/** Una fila de la tabla de saldos. */
@Composable
internal fun FilaSaldo(
    venta: EstadoCuentaVentaItemResponse,
    col: ColumnasSaldo,
    esVentaEnDetalle: Boolean,
    seleccionada: Boolean,
    onAbrirDetalle: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val st = AppTheme.typography.bodySmall
    // A row is highlighted when its sale is open in the detail or selected in the table, and
    // clicking it opens the detail.
    Row(
        Modifier.fillMaxWidth()
            .background(if (esVentaEnDetalle || seleccionada) cs.secondaryContainer else cs.surface)
            .clickable(onClick = onAbrirDetalle)
            .padding(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Label fallback: document number, else "Venta #" plus the internal number, else "Venta "
        // plus the sale id; a null document with internal number 42 shows "Venta #42".
        val documento = venta.numeroDocumento ?: venta.numeroInterno?.let { "Venta #$it" } ?: "Venta ${venta.ventaId}"
        AppText(documento, Modifier.weight(col.documento), style = st, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // take(10) keeps the first ten characters, the date part of an ISO-style timestamp.
        AppText(venta.fechaVenta?.take(10).orEmpty(), Modifier.width(col.fecha), style = st)
        // The due date turns red only when diasVencido is above zero; null counts as not overdue.
        AppText(venta.fechaVencimiento?.take(10) ?: "—", Modifier.weight(col.vence), style = st,
            color = if ((venta.diasVencido ?: 0) > 0) cs.error else cs.onSurface)
        AppText(venta.estadoPago, Modifier.weight(col.estado), style = st)
        AppText(venta.total.formatCurrencyWithSymbol(), Modifier.weight(col.total), style = st, textAlign = TextAlign.End, monospace = true)
        AppText(venta.totalPagado.formatCurrencyWithSymbol(), Modifier.weight(col.pagado), style = st, textAlign = TextAlign.End, monospace = true)
        AppText(venta.saldoPendiente.formatCurrencyWithSymbol(), Modifier.weight(col.saldo), style = st, textAlign = TextAlign.End,
            fontWeight = FontWeight.SemiBold, color = cs.error, monospace = true)
    }
}

/**
 * Side card for the open sale, scrollable so long payment lists fit its fixed height.
 */
@Composable
private fun VentaSaldoDetalle(venta: EstadoCuentaVentaItemResponse, onCerrar: () -> Unit, modifier: Modifier) {
    AppElevatedCard(modifier = modifier) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Title fallback: document number, else "Venta #" plus the internal number or,
                // without one, the sale id.
                AppText(venta.numeroDocumento ?: "Venta #${venta.numeroInterno ?: venta.ventaId}", Modifier.weight(1f),
                    style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                AppTextButton(onClick = onCerrar, text = "Cerrar")
            }
            // Shows the full timestamp with 'T' replaced by a space, unlike the table, which cuts
            // it to the date.
            InfoFila(AppIcons.calendarToday, "Fecha", venta.fechaVenta?.replace('T', ' ').orEmpty())
            InfoFila(AppIcons.schedule, "Vence", venta.fechaVencimiento?.take(10) ?: "—")
            InfoFila(AppIcons.payments, "Total", venta.total.formatCurrencyWithSymbol(), mono = true)
            InfoFila(AppIcons.payments, "Pagado", venta.totalPagado.formatCurrencyWithSymbol(), mono = true)
            InfoFila(AppIcons.accountBalance, "Saldo", venta.saldoPendiente.formatCurrencyWithSymbol(), mono = true, destacado = true)
            // Deleted payments are hidden, and the whole section is left out when none remain.
            val abonos = venta.abonos.filter { !it.eliminado }
            if (abonos.isNotEmpty()) SeccionCliente(AppIcons.payments, "Abonos", "${abonos.size} registrado(s)") {
                abonos.forEach { a ->
                    InfoFila(AppIcons.payments, "${a.fechaPago?.take(10).orEmpty()} · ${a.tipoPago.orEmpty()}", a.monto.formatCurrencyWithSymbol(), mono = true)
                }
            }
        }
    }
}

/** Panel de cobro: un abono que el backend reparte entre las ventas con saldo. */
@Composable
private fun CobroCuentaPanel(
    form: CobroCuentaForm,
    total: String,
    fuentes: List<com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse>,
    cargandoFuentes: Boolean,
    callbacks: CobroCuentaCallbacks,
) {
    // Every input and button is disabled while the form is submitting.
    val cs = AppTheme.colorScheme
    AppDialog(onDismissRequest = callbacks.onBack) {
        Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Cobrar", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            AppText("Total por cobrar: $total", color = cs.onSurfaceVariant)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // One chip per TipoPagoVenta entry, labelled from its name in lower case with the
                // first letter raised, so EFECTIVO reads "Efectivo".
                TipoPagoVenta.entries.forEach { tipo ->
                    AppFilterChip(selected = form.tipoPago == tipo, onClick = { callbacks.onTipoPago(tipo) }, enabled = !form.isSubmitting,
                        label = { AppText(tipo.name.lowercase().replaceFirstChar { it.uppercase() }) })
                }
            }
            // Amounts travel as cents, and a message in errorMonto both marks the field and shows
            // below it.
            AppMoneyField(cents = form.montoCents, onCentsChange = callbacks.onMontoCents, label = "Monto a cobrar",
                isError = form.errorMonto != null, supportingText = form.errorMonto, enabled = !form.isSubmitting)
            // Cash asks for the amount received; every other payment type asks for a reference
            // instead.
            if (form.tipoPago == TipoPagoVenta.EFECTIVO) {
                AppMoneyField(cents = form.montoRecibidoCents, onCentsChange = callbacks.onMontoRecibidoCents, label = "Monto recibido", enabled = !form.isSubmitting)
            } else {
                AppTextField(form.referencia, callbacks.onReferencia, Modifier.fillMaxWidth(), label = "Referencia", enabled = !form.isSubmitting)
            }
            Box {
                AppOutlinedButton(onClick = callbacks.onAbrirSelectorFuente, enabled = !form.isSubmitting) {
                    // Label order: chosen source name, else a loading text while sources load,
                    // else the prompt.
                    AppText(form.fuenteSeleccionada?.nombre ?: if (cargandoFuentes) "Cargando fuentes..." else "Seleccionar fuente de dinero")
                }
                // Each option shows the source name plus " · cashier" when a cashier name exists,
                // and the chosen one is matched by stableKey rather than by instance.
                AppDropdownMenu(expanded = form.selectorAbierto, onDismiss = callbacks.onCerrarSelectorFuente, options = fuentes.map { f ->
                    AppMenuOption(f.nombre + (f.cajeroNombre?.let { " · $it" } ?: ""), onClick = { callbacks.onSeleccionarFuente(f) },
                        selected = f.stableKey == form.fuenteSeleccionada?.stableKey)
                })
            }
            form.errorFuente?.let { AppText(it, color = cs.error) }
            form.error?.let { AppText(it, color = cs.error) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
                AppTextButton(onClick = callbacks.onBack, enabled = !form.isSubmitting, text = "Cancelar")
                // While submitting, the label changes to "Cobrando..." and the button stays
                // disabled.
                AppButton(onClick = callbacks.onConfirmar, enabled = !form.isSubmitting, text = if (form.isSubmitting) "Cobrando..." else "Cobrar")
            }
        }
    }
}

/**
 * Summarises the payment the backend applied; closing it by button or dismissal calls onListo.
 */
@Composable
private fun ResultadoCobroDialog(resultado: AbonoMasivoResponse, onListo: () -> Unit) {
    AppDialog(onDismissRequest = onListo) {
        Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Cobro registrado", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            resultado.resumen?.let { AppText(it) }
            InfoFila(AppIcons.payments, "Aplicado", resultado.montoAplicado.formatCurrencyWithSymbol(), mono = true)
            // Change is listed only when it is strictly positive.
            if (resultado.cambio.signum() > 0) InfoFila(AppIcons.payments, "Cambio", resultado.cambio.formatCurrencyWithSymbol(), mono = true)
            // The customer's remaining balance is listed only when the response includes it.
            resultado.saldoClienteDespues?.let { InfoFila(AppIcons.accountBalance, "Saldo del cliente", it.formatCurrencyWithSymbol(), mono = true) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) { AppButton(onClick = onListo, text = "Listo") }
        }
    }
}
