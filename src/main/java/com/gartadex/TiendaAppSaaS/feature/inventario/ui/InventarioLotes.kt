/*
 * Compose pieces of the inventory product sheet and list. They cover header helpers, stock and
 * expiry summaries, lot cards with their origin, consumption and expiry-edit dialogs, the paged
 * expiring-lots list, and the adjustment and transfer forms. All of them render state objects and
 * callback bundles handed in by their callers; the only local state is whether the date picker is
 * open. Dates arrive as ISO strings, are trimmed with take(10) to their date part, and are
 * compared as strings with LocalDate.toString(). This works because both sides are year-month-day
 * with fixed widths. Costs are shown only when the caller's permission flag allows them.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.VencimientoLoteResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.KardexResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LoteAgrupado
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.MotivosAjusteInventario
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.HistorialCostoProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import kotlinx.datetime.LocalDate

// Piezas de la ficha y de la lista de inventario que no estaban en ningún archivo: escritas desde sus llamadas.

@Composable
internal fun inventarioFichaContentTooltip(callbacks: InventarioFichaCallbacks, cs: ColorScheme) =
    AppIconButton(onClick = callbacks.onCerrar, icon = AppIcons.close, tint = cs.onSurfaceVariant)

internal fun inventarioFichaContentTabTitle(tab: InventarioTab): String = tab.label

@Composable
internal fun FlowRowScope.kardexFlowContent(kardex: KardexResumenResponse, ty: Typography, cs: ColorScheme) {
    // Warehouse, the date part of the movement timestamp and the creator are shown in that order,
    // and any null one is dropped. FlowRow wraps them when the row is narrow.
    listOfNotNull(kardex.nombreBodega, kardex.fechaMovimiento?.take(10), kardex.nombreCreadoPor).forEach {
        AppText(it, style = ty.labelSmall, color = cs.onSurfaceVariant, maxLines = 1)
    }
}

@Composable
internal fun AlertaVencimientoFila(item: StockBodegaResumenResponse) {
    // Stock rows without an expiry alert render nothing; the alert text is shown as received.
    val alerta = item.alertaVencimiento ?: return
    val cs = AppTheme.colorScheme
    SubtleTag(alerta, bg = cs.errorContainer, fg = cs.onErrorContainer)
}

@Composable
internal fun ResumenVencimientoFicha(stock: List<StockBodegaResumenResponse>, hoy: LocalDate) {
    // The earliest next expiry across warehouses is found with a string minimum, which matches
    // date order only while each value starts with an ISO date. With no dated stock the summary is
    // skipped entirely, even if some lots lack a date.
    val proximo = stock.mapNotNull { it.proximoVencimiento }.minOrNull() ?: return
    // Null counts add as zero. For example, 2, null and 3 give 5, and the suffix appears only when
    // the total is above zero.
    val sinFecha = stock.sumOf { it.lotesSinFecha ?: 0L }
    // The text turns red when the earliest expiry is today or earlier. Unlike the expiry editor
    // below, a date equal to today counts here.
    AppText(
        "Próximo vencimiento: ${proximo.take(10)}" + if (sinFecha > 0) " · $sinFecha lotes sin fecha" else "",
        modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceSmall),
        style = AppTheme.typography.labelMedium,
        color = if (proximo.take(10) <= hoy.toString()) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
internal fun PresentacionChips(presentaciones: List<PresentacionProductoResponse>, selectedId: Long?, onSelect: (Long?) -> Unit) {
    // Without presentations no chips appear at all. A null selection marks the base-unit chip, and
    // a blank presentation name falls back to "#" plus its id.
    if (presentaciones.isEmpty()) return
    FlowRow(Modifier.padding(horizontal = Dimens.spaceLarge), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppFilterChip(selected = selectedId == null, onClick = { onSelect(null) }, label = { Text("Unidad base") })
        presentaciones.forEach { p ->
            AppFilterChip(selected = p.id == selectedId, onClick = { onSelect(p.id) }, label = { Text(p.nombrePresentacion.ifBlank { "#${p.id}" }) })
        }
    }
}

@Composable
internal fun LoteCard(
    lote: LoteAgrupado,
    contexto: ContextoLote,
    onVerReferencia: () -> Unit,
    onVerConsumos: () -> Unit,
    onEditarVencimiento: (() -> Unit)?,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // The title falls back from the lot number to the internal lot code to "Lote #" plus
            // the id.
            AppText(lote.numeroLote ?: lote.loteInterno ?: "Lote #${lote.id}", Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = ty.bodyMedium)
            if (lote.agotado) SubtleTag("Agotado")
            lote.estadoVencimiento?.let { SubtleTag(it) }
            AppText(textoCantidad(lote.cantidadDisponible), style = ty.bodyMedium.merge(TNUM), color = cs.primary)
        }
        // Null dates are dropped rather than shown empty. The initial quantity always appears, and
        // the unit cost only when contexto.puedeVerCostos is true. The parts are joined with a
        // dot.
        AppText(
            listOfNotNull(
                lote.fechaIngreso?.let { "Ingreso ${it.take(10)}" },
                lote.fechaVencimiento?.let { "Vence ${it.take(10)}" },
                "Inicial ${textoCantidad(lote.cantidadInicial)}",
                if (contexto.puedeVerCostos) "Costo ${textoCantidad(lote.costoUnitario)}" else null,
            ).joinToString(" · "),
            style = ty.labelSmall, color = cs.onSurfaceVariant,
        )
        // One line per warehouse holding this lot, each with its own available quantity.
        lote.porBodega.forEach { AppText("${it.nombreBodega}: ${textoCantidad(it.cantidadDisponible)}", style = ty.labelSmall) }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppButton(onClick = onVerReferencia, text = "Origen", tonal = true)
            AppButton(onClick = onVerConsumos, text = "Consumos", tonal = true)
            // A null callback hides the edit button, so the caller decides for each lot whether
            // its expiry can be edited.
            if (onEditarVencimiento != null) AppButton(onClick = onEditarVencimiento, text = "Editar vencimiento", tonal = true)
        }
    }
}


@Composable
internal fun HistorialCostoCard(item: HistorialCostoProductoResponse) {
    // Date part, purchase number and supplier are dropped when null. The unit cost from the
    // purchase line always closes the text.
    AppText(
        listOfNotNull(item.fechaDocumento?.take(10), item.numeroCompra, item.nombreProveedor,
            "Costo ${textoCantidad(item.linea.costoUnitario)}").joinToString(" · "),
        modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
        style = AppTheme.typography.bodySmall,
    )
}

/**
 * Shared dialog frame: the title, the caller's content in a scrolling column, and a Cerrar button
 * at the end. Both dismissal and the button call onCerrar.
 */
@Composable
private fun DialogoSimple(titulo: String, onCerrar: () -> Unit, contenido: @Composable ColumnScope.() -> Unit) {
    AppDialog(onDismissRequest = onCerrar) {
        Column(Modifier.padding(Dimens.spaceLarge).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText(titulo, style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            contenido()
            AppButton(onClick = onCerrar, text = "Cerrar", modifier = Modifier.align(Alignment.End))
        }
    }
}

@Composable
internal fun ReferenciaLoteDialog(referencia: ReferenciaLoteState, puedeVerCostos: Boolean, onVerReferencia: () -> Unit, onCerrar: () -> Unit) {
    DialogoSimple("Origen del lote", onCerrar) {
        val d = referencia.data
        // Loading beats error and error beats data, so a previous result stays hidden while a new
        // request runs. Retry calls onVerReferencia again. The purchase line's cost passes takeIf
        // only when puedeVerCostos is true; otherwise it turns null and listOfNotNull drops it.
        when {
            referencia.isLoading -> AppText("Cargando…")
            referencia.error != null -> { AppText(referencia.error, color = AppTheme.colorScheme.error); AppButton(onClick = onVerReferencia, text = "Reintentar") }
            d != null -> {
                listOfNotNull(d.tipoOrigen, d.descripcion, d.numeroCompra?.let { "Compra $it" }, d.nombreProveedor,
                    d.fechaDocumento?.take(10), d.estadoCompra,
                    d.lineaCompra?.takeIf { puedeVerCostos }?.let { "Costo ${textoCantidad(it.costoUnitario)}" },
                ).forEach { AppText(it) }
            }
        }
    }
}

@Composable
internal fun ConsumosLoteDialog(consumos: ConsumosLoteState, puedeVerCostos: Boolean, unidadBaseNombre: String?, onVerConsumos: () -> Unit, onCerrar: () -> Unit) {
    DialogoSimple("Consumos del lote", onCerrar) {
        // Same precedence as the origin dialog: loading, then error with a retry button, then the
        // data.
        when {
            consumos.isLoading -> AppText("Cargando…")
            consumos.error != null -> { AppText(consumos.error, color = AppTheme.colorScheme.error); AppButton(onClick = onVerConsumos, text = "Reintentar") }
            // A null list and an empty list both read "Sin consumos". In each row, quantity and
            // unit are joined and then trimmed, so a missing unit gives "5" instead of "5 ". Cost
            // is shown only when allowed, and every row, the last one included, ends with a
            // divider.
            consumos.data.isNullOrEmpty() -> AppText("Sin consumos")
            else -> consumos.data.forEach { c ->
                AppText(listOfNotNull(c.fechaConsumo?.take(10), c.tipoConsumo, c.motivoConsumo,
                    "${textoCantidad(c.cantidadConsumida)} ${unidadBaseNombre ?: ""}".trim(),
                    if (puedeVerCostos) "Costo ${textoCantidad(c.costoTotal)}" else null, c.nombreCreadoPor).joinToString(" · "))
                HorizontalDivider()
            }
        }
    }
}

@Composable
internal fun EditarVencimientoDialog(
    estado: EditarVencimientoState,
    hoy: LocalDate,
    onFechaChange: (LocalDate?) -> Unit,
    onNumeroLoteChange: (String) -> Unit,
    onGuardar: () -> Unit,
    onCerrar: () -> Unit,
) {
    // Picker visibility is local to this dialog. A chosen date goes straight to onFechaChange, and
    // the text shows whatever estado.fecha becomes afterwards.
    var eligiendoFecha by remember { mutableStateOf(false) }
    DialogoSimple("Editar lote ${estado.nombreLote}", onCerrar) {
        AppText("Fecha de vencimiento", style = AppTheme.typography.labelLarge)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // A blank fecha means the lot has no expiry date.
            AppText(estado.fecha.ifBlank { "Sin fecha" }, Modifier.weight(1f))
            AppButton(onClick = { eligiendoFecha = true }, text = "Elegir fecha", tonal = true, enabled = !estado.isSubmitting)
            // Quitar appears only while a date is set. It sends null so the caller clears the
            // date.
            if (estado.fecha.isNotBlank()) AppButton(onClick = { onFechaChange(null) }, text = "Quitar", tonal = true, enabled = !estado.isSubmitting)
        }
        // Only a date strictly before today counts as expired here, so today's date shows no
        // warning. The string comparison relies on fecha being in year-month-day form.
        if (estado.fecha.isNotBlank() && estado.fecha < hoy.toString()) AppText("Fecha ya vencida", color = AppTheme.colorScheme.error, style = AppTheme.typography.labelSmall)
        AppTextField(value = estado.numeroLote, onValueChange = onNumeroLoteChange, label = "Número de lote")
        estado.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
        // Saving needs hayCambios from the state and no submission in progress. This dialog does
        // not validate the fields itself.
        AppButton(onClick = onGuardar, text = "Guardar", enabled = estado.hayCambios && !estado.isSubmitting)
    }
    if (eligiendoFecha) {
        // The picker starts on estado.fecha. If that value is blank or malformed, LocalDate.parse
        // throws, runCatching turns the failure into null, and the picker opens on today.
        AppDatePickerDialog(
            initial = runCatching { LocalDate.parse(estado.fecha) }.getOrNull() ?: hoy,
            onDismiss = { eligiendoFecha = false },
            onSelect = { fecha -> onFechaChange(fecha); eligiendoFecha = false },
        )
    }
}

/** Lista de lotes por vencer de la vista VENCIMIENTOS. */
@Composable
internal fun ListadoVencimientos(state: InventarioUiState, callbacks: VencimientosCallbacks) {
    val cs = AppTheme.colorScheme
    Column(Modifier.fillMaxWidth()) {
        FlowRow(Modifier.padding(Dimens.spaceMedium), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            FiltroVencimiento.entries.forEach { f ->
                AppFilterChip(selected = f == state.filtroVencimiento, onClick = { callbacks.onFiltro(f) }, label = { Text(f.label) })
            }
        }
        when {
            // The error comes first, then the loading text only while no rows exist, then the
            // empty text only after a finished load. The row list below renders in every case, so
            // rows already loaded stay visible during a page change.
            state.vencimientosError != null -> {
                AppText(state.vencimientosError, color = cs.error, modifier = Modifier.padding(Dimens.spaceMedium))
                AppButton(onClick = callbacks.onReintentar, text = "Reintentar")
            }
            state.vencimientosLoading && state.vencimientos.content.isEmpty() -> AppText("Cargando…", Modifier.padding(Dimens.spaceMedium))
            state.vencimientosCargado && state.vencimientos.content.isEmpty() -> AppText("Sin lotes por vencer", Modifier.padding(Dimens.spaceMedium))
        }
        // weight with fill = false lets the rows take only the space they need while leaving room
        // for the pagination. This is a plain scrolling column, so every row of the page is
        // composed at once.
        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
            // Tapping a row opens the product with its name, or with an empty name when the
            // response has none.
            state.vencimientos.content.forEach { v ->
                Row(
                    Modifier.fillMaxWidth().clickable { callbacks.onAbrirProducto(v.productoId, v.productoNombre ?: "") }
                        .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppText(v.productoNombre ?: "Producto #${v.productoId}", Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    AppText(v.bodegaNombre ?: "", maxLines = 1)
                    AppText(v.numeroLote ?: v.loteInterno ?: "", maxLines = 1)
                    // The date is red only when diasParaVencer is negative. A missing count
                    // defaults to 1, so such lots never turn red. For example, -6 gives red, while
                    // 0 or 11 do not.
                    AppText(v.fechaVencimiento?.take(10) ?: "Sin fecha", color = if ((v.diasParaVencer ?: 1) < 0) cs.error else cs.onSurface)
                    AppText(textoCantidad(v.cantidadDisponible), style = AppTheme.typography.bodyMedium.merge(TNUM))
                }
                HorizontalDivider()
            }
        }
        // Pagination appears only with more than one page, and the response's number is passed as
        // the current page.
        if (state.vencimientos.totalPages > 1) {
            AppPagination(page = state.vencimientos.number, totalPages = state.vencimientos.totalPages,
                loading = state.vencimientosLoading, onPage = callbacks.onPagina, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** Formularios de la ficha: ajuste, transferencia y selección del producto a transferir. */
@Composable
internal fun InventarioFormularioPanel(
    ficha: FichaInventario,
    bodegas: List<BodegaResumenResponse>,
    thumbs: Map<Long, String?>,
    aritmetica: AritmeticaDecimal?,
    formularios: InventarioFormulariosCallbacks,
    modifier: Modifier,
    hoy: LocalDate,
) {
    Column(modifier.padding(Dimens.spaceLarge).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppIconButton(onClick = formularios.onVolver, icon = AppIcons.close)
            AppText(
                when (ficha.panelMode) {
                    InventarioPanelMode.AJUSTE -> "Ajustar stock"
                    InventarioPanelMode.SELECCION_PRODUCTO -> "Elegir producto"
                    else -> "Transferir stock"
                } + " · " + (ficha.nombre ?: "Producto #${ficha.productoId}"),
                style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
            )
        }
        // Both forms offer only active warehouses.
        val activas = bodegas.filter { it.activo }
        when (ficha.panelMode) {
            InventarioPanelMode.AJUSTE -> AjusteInventarioPanel(ficha, activas, formularios)
            InventarioPanelMode.SELECCION_PRODUCTO -> SeleccionProductoTransferenciaPanel(ficha, formularios)
            else -> TransferenciaInventarioPanel(ficha, activas, formularios)
        }
        // The form-level error appears under whichever panel is active.
        ficha.formError?.let { AppText(it, color = AppTheme.colorScheme.error) }
    }
}

/**
 * Emits a title, a chip row and an optional error into the caller's column without a container of
 * its own. Only the chip whose id equals seleccion is marked, so a null seleccion marks none.
 */
@Composable
private fun SelectorBodegas(titulo: String, bodegas: List<BodegaResumenResponse>, seleccion: Long?, error: String?, onSelect: (Long) -> Unit) {
    AppText(titulo, style = AppTheme.typography.labelLarge)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        bodegas.forEach { b -> AppFilterChip(selected = b.id == seleccion, onClick = { onSelect(b.id) }, label = { Text(b.nombre) }) }
    }
    error?.let { AppText(it, color = AppTheme.colorScheme.error, style = AppTheme.typography.labelSmall) }
}

@Composable
internal fun AjusteInventarioPanel(state: FichaInventario, bodegas: List<BodegaResumenResponse>, callbacks: InventarioFormulariosCallbacks) {
    val f = state.ajuste
    val update = callbacks.onUpdateAjuste
    // Every edit goes through onUpdateAjuste as a copy lambda, so the update is applied to the
    // form the ViewModel holds. Choosing a warehouse also clears its error.
    SelectorBodegas("Bodega", bodegas, f.bodegaId, f.errorBodega) { id -> update { it.copy(bodegaId = id, errorBodega = null) } }
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppFilterChip(selected = f.esPositivo, onClick = { update { it.copy(esPositivo = true) } }, label = { Text("Entrada") })
        AppFilterChip(selected = !f.esPositivo, onClick = { update { it.copy(esPositivo = false) } }, label = { Text("Salida") })
    }
    AppTextField(value = f.cantidad, onValueChange = { v -> update { it.copy(cantidad = v, errorCantidad = null) } }, label = "Cantidad", error = f.errorCantidad)
    // Cost, expiry and lot number are asked only for entries. Switching to Salida hides these
    // fields but keeps what was typed in the state.
    if (f.esPositivo) {
        AppTextField(value = f.costo, onValueChange = { v -> update { it.copy(costo = v) } }, label = "Costo unitario")
        AppTextField(value = f.fechaVencimiento, onValueChange = { v -> update { it.copy(fechaVencimiento = v) } }, label = "Vencimiento (AAAA-MM-DD)")
        AppTextField(value = f.numeroLote, onValueChange = { v -> update { it.copy(numeroLote = v) } }, label = "Número de lote")
    }
    AppText("Motivo", style = AppTheme.typography.labelLarge)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The chips come from MotivosAjusteInventario.OPCIONES and compare by equality with the
        // current motivo, so at most the equal option appears selected.
        MotivosAjusteInventario.OPCIONES.forEach { o ->
            AppFilterChip(selected = o == f.motivo, onClick = { update { it.copy(motivo = o) } }, label = { Text(o.etiqueta) })
        }
    }
    AppTextField(value = f.observacion, onValueChange = { v -> update { it.copy(observacion = v) } }, label = "Observación")
    // Only isSubmitting disables this button; field checks are left to onConfirmarAjuste.
    AppButton(onClick = callbacks.onConfirmarAjuste, text = "Confirmar ajuste", enabled = !state.isSubmitting)
}

@Composable
internal fun TransferenciaInventarioPanel(state: FichaInventario, bodegas: List<BodegaResumenResponse>, callbacks: InventarioFormulariosCallbacks) {
    val t = state.transfer
    SelectorBodegas("Bodega de origen", bodegas, t.origenId, t.errorOrigen, callbacks.onOrigen)
    // The destination chips leave out the chosen origin, so these chips cannot pick the same
    // warehouse twice.
    SelectorBodegas("Bodega de destino", bodegas.filter { it.id != t.origenId }, t.destinoId, t.errorDestino, callbacks.onDestino)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(t.productoNombre?.let { "$it · disponible ${textoCantidad(t.disponibleBase)}" } ?: "Sin producto", Modifier.weight(1f))
        // Picking a product stays disabled until an origin is set. The available amount shown is
        // disponibleBase from the transfer state.
        AppButton(onClick = callbacks.onAbrirSelectorProducto, text = "Elegir producto", tonal = true, enabled = t.origenId != null)
        if (t.productoId != null) AppButton(onClick = callbacks.onLimpiarProducto, text = "Quitar", tonal = true)
    }
    t.errorProducto?.let { AppText(it, color = AppTheme.colorScheme.error) }
    // Presentation chips appear only when the chosen product has presentations, each labelled with
    // its name and unit abbreviation.
    if (t.presentaciones.isNotEmpty()) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            t.presentaciones.forEach { p ->
                AppFilterChip(selected = p.id == t.presentacionId, onClick = { callbacks.onPresentacion(p.id) }, label = { Text("${p.nombre} (${p.unidadAbrev})") })
            }
        }
    }
    t.errorPresentacion?.let { AppText(it, color = AppTheme.colorScheme.error) }
    AppTextField(value = t.cantidad, onValueChange = callbacks.onCantidad, label = "Cantidad", error = t.errorCantidad)
    AppTextField(value = t.observacion, onValueChange = callbacks.onObservacion, label = "Observación")
    // As with the adjustment, only isSubmitting disables the button; checking the fields is up to
    // onConfirmarTransferencia.
    AppButton(onClick = callbacks.onConfirmarTransferencia, text = "Transferir", enabled = !state.isSubmitting)
}

@Composable
internal fun SeleccionProductoTransferenciaPanel(state: FichaInventario, callbacks: InventarioFormulariosCallbacks) {
    val t = state.transfer
    AppTextField(value = t.busquedaProducto, onValueChange = callbacks.onBuscarProducto, label = "Buscar producto")
    // The loading line appears above any products already filtered, which stay visible while a
    // search runs.
    if (t.cargandoProductos) AppText("Cargando…")
    // Every filtered product is composed at once with no lazy list; scrolling comes from the
    // panel's outer column.
    t.productosFiltrados.forEach { p ->
        Row(Modifier.fillMaxWidth().clickable { callbacks.onElegirProducto(p) }.padding(vertical = Dimens.spaceSmall)) {
            AppText(p.nombre, Modifier.weight(1f))
            AppText(p.codigo ?: "")
            AppText(textoCantidad(p.disponibleBase), Modifier.padding(start = Dimens.spaceMedium))
        }
        HorizontalDivider()
    }
    // Volver calls onVolverATransferencia, the callback for returning to the transfer form.
    AppButton(onClick = callbacks.onVolverATransferencia, text = "Volver", tonal = true)
}

/** Lotes de ejemplo de la vista previa de vencimientos. */
internal val vencimientosEjemplo = listOf(
    VencimientoLoteResponse(loteId = 1L, productoId = 101L, productoNombre = "Yogur natural 1L", bodegaId = 1L, bodegaNombre = "Almacén central",
        numeroLote = "L2611A", fechaVencimiento = "2026-11-03", cantidadDisponible = Decimal("12"), estadoVencimiento = "VENCIDO", diasParaVencer = -6),
    VencimientoLoteResponse(loteId = 2L, productoId = 102L, productoNombre = "Leche entera 1L", bodegaId = 1L, bodegaNombre = "Almacén central",
        numeroLote = "L2611B", fechaVencimiento = "2026-11-20", cantidadDisponible = Decimal("30"), estadoVencimiento = "POR_VENCER", diasParaVencer = 11),
    VencimientoLoteResponse(loteId = 3L, productoId = 103L, productoNombre = "Queso fresco", bodegaId = 2L, bodegaNombre = "Tienda principal",
        numeroLote = null, fechaVencimiento = null, cantidadDisponible = Decimal("5"), estadoVencimiento = "SIN_FECHA"),
)
