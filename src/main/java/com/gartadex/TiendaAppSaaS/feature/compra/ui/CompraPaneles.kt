/*
 * Compose screens for purchases: a create/edit form, the read view of one selected purchase, and
 * the dialogs for supplier adjustments and their credit notes. Every panel reads a CompraUiState
 * or a response object and reports each change through a callback bundle, so the caller owns the
 * data and re-renders these panels with the new state. Only two dialogs keep local state:
 * AjusteProveedorDialog holds a draft adjustment, and AdjuntarNotaAjusteDialog holds the note
 * fields until confirmation. The form and detail panels draw their dialogs after their main
 * Column, so a dialog overlays the panel whenever its state is present.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraAjusteResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import kotlinx.datetime.LocalDate

// Paneles y diálogos de compras que ningún otro archivo tiene (el formulario de compra, el
// contenido del detalle y los diálogos de ajustes de proveedor), escritos desde sus llamadas en
// ComprasScreen.kt con las piezas de compras de los demás archivos.

/**
 * Formulario de crear/editar compra: pestaña de encabezado (proveedor, documento, pago, ajustes) y,
 * con captura de ítems, la de ítems (captura de la línea, lista y resumen).
 */
@Composable
internal fun CompraFormPanel(
    state: CompraUiState,
    nivelInventario: NivelInventario,
    callbacks: CompraFormCallbacks,
    modifier: Modifier,
    capturaItems: Boolean,
    itemsCallbacks: CompraItemsCallbacks,
    selectorProducto: (@Composable (Modifier) -> Unit)?,
    revisionCallbacks: CompraRevisionCallbacks,
) {
    val cs = AppTheme.colorScheme
    val form = state.form
    // While a save is in flight, every input and button below is disabled (close, cancel, save,
    // tabs content), so the form cannot change under the pending request.
    val bloqueado = state.isSubmitting
    // Editando se pueden cambiar las líneas aunque la captura por producto no se ofrezca al crear.
    val conItems = capturaItems || state.panelMode == CompraPanelMode.EDITAR
    Column(modifier) {
        Row(
            Modifier.fillMaxWidth().padding(start = Dimens.spaceExtraLarge, top = Dimens.spaceLarge, end = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title and the save label both come from panelMode, so switching a form between
            // create and edit needs no other change here.
            AppText(
                if (state.panelMode == CompraPanelMode.EDITAR) "Editar compra" else "Nueva compra",
                Modifier.weight(1f), style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold,
            )
            AppTooltip("Cerrar") { AppIconButton(onClick = callbacks.onCancelar, enabled = !bloqueado) { AppIcon(AppIcons.close, "Cerrar") } }
        }
        // The tab row appears only when items can be edited; the items label carries the line
        // count, e.g. three lines in lineasForm give "Ítems (3)".
        if (conItems) {
            AppTabRow(
                opciones = CompraFormTab.entries,
                seleccionada = state.formTab,
                label = { if (it == CompraFormTab.ENCABEZADO) "Encabezado" else "Ítems (${form.lineasForm.size})" },
                onSelect = callbacks.onTab,
            )
        }
        // The product selector is drawn only when the state asks for it and the caller supplied a
        // slot; with a null slot nothing is shown even if the flag is set.
        if (state.mostrarSelectorProducto && selectorProducto != null) selectorProducto(Modifier.fillMaxWidth())
        // The body takes the remaining height with weight(1f), so the title row, the error text
        // and the action bar stay fixed while the body scrolls.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // Both conditions are needed: if conItems is false but formTab was left on ITEMS, the
            // header branch is shown instead.
            if (conItems && state.formTab == CompraFormTab.ITEMS) {
                Row(Modifier.fillMaxSize()) {
                    // The capture column and the lines list split the width 60/40.
                    Column(Modifier.weight(0.6f).fillMaxHeight()) {
                        Column(
                            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceExtraLarge),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        ) {
                            CompraItemsTab(state = state, bloqueado = bloqueado, callbacks = itemsCallbacks)
                        }
                        // The add-line footer is hidden for the "BONIFICACION_GRUPAL" line type,
                        // and its third argument is true only for "BONIFICACION_CRUZADA".
                        if (state.lineaForm.tipoLinea != "BONIFICACION_GRUPAL") {
                            CompraItemsFooter(itemsCallbacks.onAgregarLinea, bloqueado, state.lineaForm.tipoLinea == "BONIFICACION_CRUZADA")
                        }
                    }
                    // The list panel receives the review state built from the form, the
                    // revisandoItems flag and the same bloqueado flag that disables the rest of
                    // the form.
                    CompraLineasListPanel(
                        form, bloqueado, itemsCallbacks.onEliminarLinea,
                        modifier = Modifier.weight(0.4f).fillMaxHeight().background(cs.background),
                        revision = form.revision(state.revisandoItems, revisionCallbacks, bloqueado),
                    )
                }
            } else {
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    CompraEncabezadoCampos(state, callbacks, bloqueado)
                    // notaSoloMonto returns null for inventory levels that need no note, in which
                    // case no text is drawn.
                    notaSoloMonto(nivelInventario)?.let { AppText(it, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant) }
                    // The shortcut card switches to the items tab through the same onTab callback
                    // as the tab row, and it is disabled while saving.
                    if (conItems) CompraIrAItemsCard(form.lineasForm.size, !bloqueado) { callbacks.onTab(CompraFormTab.ITEMS) }
                }
            }
        }
        // formError sits between the body and the action bar, so it stays visible whichever tab is
        // open.
        state.formError?.let { AppText(it, Modifier.padding(horizontal = Dimens.spaceExtraLarge), color = cs.error, style = AppTheme.typography.bodySmall) }
        Row(
            Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The difference is shown only when it exists and is not zero; for example -1500 cents
            // shows "Diferencia " plus the signed text of qConSigno, coloured by nivelDiferencia.
            form.diferenciaDocumentoCents?.takeIf { it != 0L }?.let {
                AppText("Diferencia ${it.qConSigno()}", Modifier.weight(1f), color = nivelDiferencia(it).color(), style = AppTheme.typography.labelMedium)
            }
            AppTextButton(onClick = callbacks.onCancelar, enabled = !bloqueado) { AppText("Cancelar") }
            // While submitting, the save button shows a small spinner instead of its label and is
            // disabled at the same time.
            AppButton(onClick = callbacks.onGuardar, enabled = !bloqueado) {
                if (bloqueado) AppCircularProgressIndicator(Modifier.size(16.dp), color = cs.onPrimary)
                else AppText(if (state.panelMode == CompraPanelMode.EDITAR) "Guardar cambios" else "Guardar borrador")
            }
        }
    }
    // esEdicion is true only when the draft's uid already exists in ajustesForm, so an adjustment
    // not yet added opens as new; onQuitar removes it by uid and then closes the dialog.
    state.ajusteEnEdicion?.let { ajuste ->
        AjusteProveedorDialog(
            ctx = AjusteEditorContexto(
                form = form,
                esEdicion = form.ajustesForm.any { it.uid == ajuste.uid },
                conProductos = form.lineasForm.isNotEmpty(),
                requiereNota = form.pideNotaCredito,
                sugerirMonto = callbacks.sugerirMontoAjuste,
            ),
            ajuste = ajuste,
            onCancelar = callbacks.onCerrarAjuste,
            onGuardar = callbacks.onGuardarAjuste,
            onQuitar = { callbacks.onQuitarAjuste(ajuste.uid); callbacks.onCerrarAjuste() },
        )
    }
}

/** Campos del encabezado: proveedor, documento, fechas, condición, total, descuento, pago previsto y ajustes. */
@Composable
private fun ColumnScope.CompraEncabezadoCampos(state: CompraUiState, callbacks: CompraFormCallbacks, bloqueado: Boolean) {
    val cs = AppTheme.colorScheme
    val form = state.form
    // onUpdate takes a transform of the form; each field copies the form with its new value and,
    // where it has one, clears its own error so the message disappears on the next edit.
    val upd = callbacks.onUpdate
    // The clear action is passed only when a supplier id is set, so no clear icon appears on an
    // empty supplier field.
    CampoLinea(
        label = "Proveedor *", valor = form.nombreProveedor, icono = AppIcons.business, error = form.proveedorError,
        enabled = !bloqueado, onAbrir = callbacks.onSeleccionarProveedor, vacio = "Seleccionar proveedor",
        onLimpiar = if (form.proveedorId != null) callbacks.onQuitarProveedor else null,
    )
    // The shown label is looked up in the (value, label) pairs; an unknown value is shown raw, and
    // the option whose value matches is marked selected.
    DesplegableLinea(
        "Tipo de documento", TIPOS_DOCUMENTO_COMPRA.firstOrNull { it.first == form.tipoDocumento }?.second ?: form.tipoDocumento,
        AppIcons.description, null, !bloqueado,
        TIPOS_DOCUMENTO_COMPRA.map { (valor, etiqueta) -> AppMenuOption(etiqueta, { upd { it.copy(tipoDocumento = valor) } }, valor == form.tipoDocumento) },
        false,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppTextField(form.serieDocumento, { v -> upd { it.copy(serieDocumento = v, serieDocumentoError = null) } }, Modifier.weight(1f),
            label = "Serie", isError = form.serieDocumentoError != null, errorText = form.serieDocumentoError, enabled = !bloqueado)
        AppTextField(form.numeroDocumento, { v -> upd { it.copy(numeroDocumento = v, numeroDocumentoError = null) } }, Modifier.weight(1f),
            label = "Número de documento", isError = form.numeroDocumentoError != null, errorText = form.numeroDocumentoError, enabled = !bloqueado)
    }
    // The document date is plain text in the AAAA-MM-DD shape; nothing here parses or checks it.
    AppTextField(form.fechaDocumento, { v -> upd { it.copy(fechaDocumento = v) } }, Modifier.fillMaxWidth(), label = "Fecha del documento (AAAA-MM-DD)", enabled = !bloqueado)
    // Choosing a payment condition also clears fechaVencimientoError, since the due date field may
    // disappear with the new condition.
    DesplegableLinea(
        "Condición de pago", CONDICIONES_PAGO_COMPRA.firstOrNull { it.first == form.condicionPago }?.second ?: form.condicionPago,
        AppIcons.Payments, null, !bloqueado,
        CONDICIONES_PAGO_COMPRA.map { (valor, etiqueta) -> AppMenuOption(etiqueta, { upd { it.copy(condicionPago = valor, fechaVencimientoError = null) } }, valor == form.condicionPago) },
        false,
    )
    // The due date field exists only for "CREDITO"; other conditions show the planned payment
    // sources instead.
    if (form.condicionPago == "CREDITO") {
        AppTextField(form.fechaVencimiento, { v -> upd { it.copy(fechaVencimiento = v, fechaVencimientoError = null) } }, Modifier.fillMaxWidth(),
            label = "Vence (AAAA-MM-DD) *", isError = form.fechaVencimientoError != null, errorText = form.fechaVencimientoError, enabled = !bloqueado)
    }
    // Typing a total marks it as edited by hand; the supporting text shows the error first,
    // otherwise the lines total when there are lines, otherwise nothing, and clearing the field
    // sets the cents to null.
    AppMoneyField(
        cents = form.totalDocumentoCents,
        onCentsChange = { c -> upd { it.copy(totalDocumentoCents = c, totalDocumentoEditadoManual = true, totalDocumentoError = null) } },
        label = "Total del documento *", modifier = Modifier.fillMaxWidth(), enabled = !bloqueado,
        isError = form.totalDocumentoError != null, supportingText = form.totalDocumentoError ?: form.lineasForm.takeIf { it.isNotEmpty() }
            ?.let { "Líneas: ${form.totalLineasCents.qCentavos()}" },
        clearBehavior = ClearBehavior.SET_NULL, textAlign = TextAlign.End,
    )
    // The computed discount in cents is passed only in percent mode; in amount mode it is null,
    // since the typed amount is already shown.
    DescuentoCampo(
        "Descuento comercial", form.descuentoComercialEsMonto, form.descuentoComercialPct, form.descuentoComercialMontoCents,
        form.descuentoComercialCents.takeIf { !form.descuentoComercialEsMonto }, !bloqueado,
        { v -> upd { it.copy(descuentoComercialEsMonto = v) } }, { v -> upd { it.copy(descuentoComercialPct = v) } },
        { v -> upd { it.copy(descuentoComercialMontoCents = v) } },
    )
    // Planned payment sources are offered only when the condition is not "CREDITO".
    if (form.condicionPago != "CREDITO") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText("Pago previsto", Modifier.weight(1f), style = AppTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            AppTextButton(onClick = callbacks.onAgregarFuente, enabled = !bloqueado) { AppText("Agregar fuente") }
        }
        // Each source row addresses its source by uid, so edits, selection and removal reach the
        // right entry even after others are removed.
        form.intencionFuentes.forEach { f ->
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.Bottom) {
                Box(Modifier.weight(1f)) {
                    CampoLinea("Fuente", f.nombreFuente, AppIcons.AccountBalanceWallet, f.fuenteError, !bloqueado, { callbacks.onSeleccionarFuente(f.uid) }, "Seleccionar fuente")
                }
                Box(Modifier.weight(1f)) {
                    // Editing a source amount clears only that source's amount error.
                    AppMoneyField(cents = f.montoCents, onCentsChange = { c -> callbacks.onUpdateFuente(f.uid) { it.copy(montoCents = c, montoError = null) } },
                        label = "Monto", modifier = Modifier.fillMaxWidth(), enabled = !bloqueado, clearBehavior = ClearBehavior.SET_NULL, textAlign = TextAlign.End)
                }
                AppIconButton(onClick = { callbacks.onEliminarFuente(f.uid) }, enabled = !bloqueado) { AppIcon(AppIcons.close, "Quitar fuente", tint = cs.error) }
            }
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText("Ajustes del proveedor", Modifier.weight(1f), style = AppTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        // Passing null to onAbrirAjuste starts a new adjustment; passing a uid opens an existing
        // one.
        AppTextButton(onClick = { callbacks.onAbrirAjuste(null) }, enabled = !bloqueado) { AppText("Agregar ajuste") }
    }
    form.ajustesForm.forEach { a ->
        Row(Modifier.fillMaxWidth().clickable(enabled = !bloqueado) { callbacks.onAbrirAjuste(a.uid) }, verticalAlignment = Alignment.CenterVertically) {
            // A null amount is shown as zero in the list, but the dialog still rejects it when
            // saving.
            AppText("${a.motivo.label} · ${(a.montoCents ?: 0L).qCentavos()}", Modifier.weight(1f), style = AppTheme.typography.bodySmall)
            AppIconButton(onClick = { callbacks.onQuitarAjuste(a.uid) }, enabled = !bloqueado) { AppIcon(AppIcons.close, "Quitar ajuste", tint = cs.error) }
        }
    }
    // The observation is cut to 300 characters on every change, so pasted longer text is
    // truncated.
    AppTextField(form.observacion, { v -> upd { it.copy(observacion = v.take(300)) } }, Modifier.fillMaxWidth(), label = "Observación",
        singleLine = false, minLines = 2, maxLines = 4, enabled = !bloqueado)
}

/**
 * Contenido del detalle de la compra elegida: encabezado con sus estados y el menú de acciones, la
 * pestaña de gestión (resumen, cuadre, ajustes del proveedor) y la de productos, y la barra de
 * acciones según el estado.
 */
@Composable
internal fun CompraDetalleContent(
    state: CompraUiState,
    nivelInventario: NivelInventario,
    callbacks: CompraDetalleCallbacks,
    modifier: Modifier = Modifier,
    permisos: PermisosAccionesCompra = PermisosAccionesCompra(),
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The detail is used only when its id matches the selected id, so data from a previous
    // selection is never shown while the new one loads; the header then reads just "Compra".
    val d = state.detalle?.takeIf { it.id == state.selectedId }
    Column(modifier) {
        Row(
            Modifier.fillMaxWidth().padding(start = Dimens.spaceExtraLarge, top = Dimens.spaceLarge, end = Dimens.spaceSmall, bottom = Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // The title prefers numeroCompra and falls back to "#" plus numeroInterno.
                AppText(d?.let { it.numeroCompra ?: "#${it.numeroInterno}" } ?: "Compra", style = ty.titleLarge, fontWeight = FontWeight.Bold)
                d?.let { AppText(it.nombreProveedor, style = ty.bodySmall, color = cs.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
            d?.let { AccionesCompraMenu(opcionesAccionesCompra(it, permisos, callbacks.acciones)) }
            AppTooltip("Recargar") { AppIconButton(onClick = callbacks.onRecargar) { AppIcon(AppIcons.refresh, "Recargar") } }
            AppTooltip("Cerrar") { AppIconButton(onClick = callbacks.onCerrar) { AppIcon(AppIcons.close, "Cerrar") } }
        }
        if (state.isDetalleLoading) AppLinearProgressIndicator(Modifier.fillMaxWidth())
        state.detalleError?.let { AppText(it, Modifier.padding(horizontal = Dimens.spaceExtraLarge), color = cs.error, style = ty.bodySmall) }
        // Without a matching detail the rest of the column is skipped, but DialogosAccionesCompra
        // below still runs because it sits outside the Column.
        if (d == null) return@Column
        @OptIn(ExperimentalLayoutApi::class)
        FlowRow(Modifier.padding(horizontal = Dimens.spaceExtraLarge), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            CompraEstadoPill(d.estadoCompra)
            CompraEstadoPagoPill(d.estadoPago)
            CompraEstadoStockPill(d.estadoStock)
        }
        AppTabRow(opciones = CompraDetalleTab.entries, seleccionada = state.detalleTab, label = { it.label }, onSelect = callbacks.onTab)
        // The review state exists only for drafts; for any other status it is null and both the
        // difference row and the product list get no review.
        val revision = d.revision(state.revisandoItems, callbacks.revision, permisos.puedeEditar, permisos.puedeAplicar, false)
            .takeIf { d.estadoCompra == "BORRADOR" }
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            if (d.estadoCompra == "BORRADOR") DiferenciaDocumentoFila(d.diferenciaItemsCents(), revision = revision)
            when (state.detalleTab) {
                CompraDetalleTab.GESTION -> CompraResumenGestion(d, callbacks, permisos)
                CompraDetalleTab.PRODUCTOS -> {
                    // Gestionar appears only on a draft, with edit permission and at least one
                    // line; an empty draft shows just the empty message.
                    if (d.estadoCompra == "BORRADOR" && permisos.puedeEditar && d.lineas.isNotEmpty()) {
                        AppOutlinedButton(onClick = callbacks.acciones.gestionarLineas) {
                            AppIcon(AppIcons.edit, null, Modifier.size(14.dp))
                            AppText("Gestionar", style = ty.labelMedium)
                        }
                    }
                    if (d.lineas.isEmpty()) AppText("La compra no tiene productos.", color = cs.onSurfaceVariant, style = ty.bodySmall)
                    // LineasAgrupadas is called even with no lines, and no edit handler is passed,
                    // so the list here is the read view of the lines.
                    LineasAgrupadas(
                        lineas = d.lineas,
                        aplicaStockEnCompra = nivelInventario.aplicaStockEnCompra,
                        detalle = LineasDetalle(state.thumbsProducto, callbacks.onVerProducto, callbacks.puedeVerProducto, state.productosConVencimiento),
                        edicion = null,
                        revision = revision,
                    )
                }
            }
        }
        // The action bar is outside the scrolling column, so it stays at the bottom whatever the
        // tab.
        BarraAccionesCompra(d, nivelInventario, permisos, callbacks.acciones)
    }
    // The action dialogs are composed outside the Column, so they are shown even while the detail
    // is missing or loading.
    DialogosAccionesCompra(state, callbacks.acciones)
}

/** Pestaña de gestión: documento, fechas, importes, pagos y los ajustes del proveedor. */
@Composable
private fun ColumnScope.CompraResumenGestion(d: CompraDetalleResponse, callbacks: CompraDetalleCallbacks, permisos: PermisosAccionesCompra) {
    val cs = AppTheme.colorScheme
    // The trim drops the stray space when the type label or the document part is empty.
    FilaRotuloValor("Documento", "${tipoDocumentoCompraLabel(d.tipoDocumento)} ${documentoProveedor(d.serieDocumento, d.numeroDocumento)}".trim())
    // take(10) keeps at most the first ten characters, which drops any time part after a date
    // written as AAAA-MM-DD.
    FilaRotuloValor("Fecha", d.fechaDocumento.take(10))
    d.fechaVencimiento?.let { FilaRotuloValor("Vence", it.take(10)) }
    FilaRotuloValor("Condición", condicionPagoLabel(d.condicionPago))
    d.nombreRegistradoPor?.let { FilaRotuloValor("Registrada por", it) }
    AppDivider()
    // Discount, tax and adjustment rows appear only for positive amounts; total, paid and balance
    // rows always appear.
    if (d.descuentoComercial.signum() > 0) FilaRotuloValor("Descuento", "- ${d.descuentoComercial.formatCurrencyWithSymbol()}")
    if (d.impuesto.signum() > 0) FilaRotuloValor("Impuesto", d.impuesto.formatCurrencyWithSymbol())
    FilaRotuloValor("Total", d.total.formatCurrencyWithSymbol())
    if (d.montoAjustes.signum() > 0) FilaRotuloValor("Ajustes del proveedor", "- ${d.montoAjustes.formatCurrencyWithSymbol()}")
    FilaRotuloValor("Pagado", d.montoPagado.formatCurrencyWithSymbol())
    // A positive balance is drawn in the primary colour; otherwise null keeps the default colour.
    FilaRotuloValor("Saldo", d.saldoPendiente.formatCurrencyWithSymbol(), if (d.saldoPendiente.signum() > 0) cs.primary else null)
    if (d.pagos.isNotEmpty()) {
        AppDivider()
        AppText("Pagos (${d.pagos.size})", style = AppTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        // Annulled payments are still listed, tagged "(anulado)", and still show their net amount.
        d.pagos.forEach { p ->
            FilaRotuloValor("${p.fechaPago.take(10)} · ${tipoPagoCompraLabel(p.tipoPagoCompra)}${if (p.estadoPagoCompra == "ANULADO") " (anulado)" else ""}",
                p.montoNetoPagado.formatCurrencyWithSymbol())
        }
    }
    val acciones = callbacks.acciones
    // Editing adjustments needs the edit permission and no read-only flag; this also gates
    // attaching notes in the registered rows.
    val editable = permisos.puedeEditar && !permisos.soloLectura
    if (d.estadoCompra == "BORRADOR") {
        // Lo previsto se registra al aplicar la compra (el pago sale de esas fuentes).
        d.intencionPago?.fuentes?.takeIf { it.isNotEmpty() }?.let { fuentes ->
            AppText("Pago previsto al aplicar", style = AppTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            // The label joins the source name and the payment method label with " · ", skipping
            // whichever is null.
            fuentes.forEach { f -> FilaRotuloValor(listOfNotNull(f.nombreFuente, f.metodoPago?.let(::metodoPagoLabel)).joinToString(" · "), f.monto.formatCurrencyWithSymbol()) }
        }
        // Planned adjustments are read by converting the whole detail to form state on each
        // composition and taking its adjustments.
        val previstos = d.toFormState().ajustesForm
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText("Ajustes previstos", Modifier.weight(1f), style = AppTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            if (editable) AppTextButton(onClick = { acciones.abrirAjusteBorrador(null) }) { AppText("Agregar ajuste") }
        }
        previstos.forEach { a ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText("${a.motivo.label} · ${(a.montoCents ?: 0L).qCentavos()}", Modifier.weight(1f), style = AppTheme.typography.bodySmall)
                if (editable) {
                    AppTextButton(onClick = { acciones.abrirAjusteBorrador(a.uid) }) { AppText("Editar") }
                    AppTextButton(onClick = { acciones.quitarAjusteBorrador(a.uid) }) { AppText("Quitar", color = cs.error) }
                }
            }
        }
    } else if (d.estadoCompra == "APLICADA" || !d.ajustes.isNullOrEmpty()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText("Ajustes del proveedor", Modifier.weight(1f), style = AppTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            if (d.estadoCompra == "APLICADA" && editable) AppTextButton(onClick = acciones.registrarAjuste) { AppText("Registrar ajuste") }
        }
        // A null adjustments list is treated as empty.
        d.ajustes.orEmpty().forEach { a -> AjusteRegistradoFila(a, editable, permisos.puedeAnular, acciones) }
    }
    d.observacion?.takeIf { it.isNotBlank() }?.let { AppText(it, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant) }
}

/**
 * Each registered adjustment shows its amount and one status line chosen in order: annulled first,
 * then pending note, then the note's series and number joined with "-", e.g. a null series and
 * number "15" give "Nota 15". notaPendiente is compared with true, so a null value counts as not
 * pending.
 */
@Composable
private fun AjusteRegistradoFila(a: CompraAjusteResponse, puedeNota: Boolean, puedeAnular: Boolean, acciones: AccionesCompraCallbacks) {
    val cs = AppTheme.colorScheme
    val anulado = a.estado == "ANULADO"
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            AppText("${motivoAjusteLabel(a.motivo)} · ${a.monto.formatCurrencyWithSymbol()}", style = AppTheme.typography.bodySmall,
                color = if (anulado) cs.onSurfaceVariant else cs.onSurface)
            AppText(
                when {
                    anulado -> "Anulado"
                    a.notaPendiente == true -> "Nota de crédito pendiente"
                    else -> "Nota ${listOfNotNull(a.notaSerie, a.notaNumero).joinToString("-")}"
                },
                style = AppTheme.typography.labelSmall, color = if (a.notaPendiente == true && !anulado) cs.error else cs.onSurfaceVariant,
            )
        }
        // Attaching a note needs a live adjustment with a pending note and the edit right;
        // annulling needs only a live adjustment and the annul right.
        if (!anulado && a.notaPendiente == true && puedeNota) AppTextButton(onClick = { acciones.adjuntarNotaAjuste(a.id) }) { AppText("Adjuntar nota") }
        if (!anulado && puedeAnular) AppTextButton(onClick = { acciones.anularAjuste(a.id) }) { AppText("Anular", color = cs.error) }
    }
}

/**
 * Editor de un ajuste del proveedor en un diálogo: motivo, línea y cantidad (si el motivo las pide),
 * monto (sugerido a partir de la línea), nota de crédito o débito, reintegro y comentario.
 */
@Composable
internal fun AjusteProveedorDialog(
    ctx: AjusteEditorContexto,
    ajuste: AjusteProveedorForm,
    onCancelar: () -> Unit,
    onGuardar: (AjusteProveedorForm) -> Unit,
    onQuitar: (() -> Unit)? = null,
) {
    val cs = AppTheme.colorScheme
    // The draft is keyed on the adjustment uid, so opening another adjustment resets it; edits
    // stay here until Guardar, and cancelling discards them.
    var a by remember(ajuste.uid) { mutableStateOf(ajuste) }
    // The local validation error takes precedence over the error passed in the context.
    var errorLocal by remember { mutableStateOf<String?>(null) }
    // Lines are offered only when the purchase has products, and the list depends on the chosen
    // motivo.
    val lineas = if (ctx.conProductos) ctx.form.lineasParaAjuste(a.motivo) else emptyList()
    // A suggestion replaces the amount only when it was not typed by hand and a line is chosen; if
    // sugerirMonto returns null the previous amount is kept.
    fun conSugerencia(n: AjusteProveedorForm): AjusteProveedorForm =
        if (n.montoEditadoManual || n.lineaUid == null) n
        else n.copy(montoCents = ctx.sugerirMonto(n.lineaUid.toString(), n.cantidad) ?: n.montoCents)
    // Saving checks in order and shows only the first failure; onGuardar runs only when every
    // check passes.
    AccionCompraDialog(
        titulo = if (ctx.esEdicion) "Editar ajuste del proveedor" else "Ajuste del proveedor",
        confirmarTexto = "Guardar",
        isSubmitting = ctx.guardando,
        error = errorLocal ?: ctx.error,
        onConfirmar = {
            val monto = a.montoCents ?: 0L
            errorLocal = when {
                // A null amount counts as zero here, so clearing the field gives "El monto es
                // obligatorio".
                monto <= 0L -> "El monto es obligatorio"
                // The cap applies only when the context sets one; e.g. with a cap of 5000 cents,
                // 5001 is rejected and 5000 passes.
                ctx.topeAjusteCents != null && monto > ctx.topeAjusteCents -> "El ajuste no puede superar ${ctx.topeAjusteCents.qCentavos()}"
                !a.notaLlegaDespues && a.notaNumero.isBlank() -> "El número de la nota es obligatorio"
                else -> null
            }
            if (errorLocal == null) onGuardar(a)
        },
        onDismiss = onCancelar,
        maxWidth = Dimens.largeDialogWidth,
    ) {
        AppText("Motivo", style = AppTheme.typography.labelLarge)
        @OptIn(ExperimentalLayoutApi::class)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Changing the motivo clears the line and quantity, because the allowed lines depend
            // on the motivo, and also clears the shown error.
            MotivoAjusteProveedor.entries.forEach { m ->
                AppFilterChip(a.motivo == m, { a = a.copy(motivo = m, lineaUid = null, cantidad = ""); errorLocal = null }, label = { AppText(m.label) })
            }
        }
        if (lineas.isNotEmpty()) {
            DesplegableLinea(
                "Línea", lineas.firstOrNull { it.uid == a.lineaUid }?.let { "${it.nombreProducto} · ${it.nombrePresentacion}" } ?: "Sin línea",
                AppIcons.inventory2, null, !ctx.guardando,
                lineas.map { l ->
                    AppMenuOption("${l.nombreProducto} · ${l.cantidad} ${l.nombrePresentacion}", {
                        // Picking a line fills the quantity from that line for the current motivo
                        // and then applies the suggested amount.
                        a = conSugerencia(a.copy(lineaUid = l.uid, cantidad = l.cantidadParaAjuste(a.motivo).textoCantidad()))
                    }, l.uid == a.lineaUid)
                },
                a.lineaUid == null,
                if (a.lineaUid != null) { { a = a.copy(lineaUid = null, cantidad = "") } } else null,
            )
            if (a.lineaUid != null) {
                // The quantity is filtered through soloDecimal(4) before the amount suggestion is
                // recomputed.
                AppTextField(a.cantidad, { v -> a = conSugerencia(a.copy(cantidad = v.soloDecimal(4))) }, Modifier.fillMaxWidth(), label = "Cantidad", textAlign = TextAlign.End)
            }
        }
        // Typing an amount marks it as manual, after which choosing a line or a quantity no longer
        // overwrites it in this dialog.
        AppMoneyField(
            cents = a.montoCents, onCentsChange = { c -> a = a.copy(montoCents = c, montoEditadoManual = true); errorLocal = null },
            label = "Monto *", modifier = Modifier.fillMaxWidth(), clearBehavior = ClearBehavior.SET_NULL, textAlign = TextAlign.End,
            supportingText = ctx.topeAjusteCents?.let { "Hasta ${it.qCentavos()}" },
        )
        // The note switch and fields appear only when the context requires a note; with the switch
        // on, the note number is not required when saving.
        if (ctx.requiereNota) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText("La nota de crédito llega después", Modifier.weight(1f), style = AppTheme.typography.bodyMedium)
                AppSwitch(checked = a.notaLlegaDespues, onCheckedChange = { v -> a = a.copy(notaLlegaDespues = v) })
            }
            if (!a.notaLlegaDespues) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    AppTextField(a.notaSerie, { v -> a = a.copy(notaSerie = v) }, Modifier.weight(1f), label = "Serie de la nota")
                    AppTextField(a.notaNumero, { v -> a = a.copy(notaNumero = v) }, Modifier.weight(1f), label = "Número de la nota *")
                }
            }
        }
        // The refund choice appears only when refunds are allowed and there is at least one
        // source; the first option sets the source id to null.
        if (ctx.permitirReintegro && ctx.fuentesReintegro.isNotEmpty()) {
            DesplegableLinea(
                "El proveedor reintegra a", ctx.fuentesReintegro.firstOrNull { it.first == a.fuenteReintegroId }?.second ?: "Sin reintegro (queda a favor)",
                AppIcons.AccountBalanceWallet, null, !ctx.guardando,
                listOf(AppMenuOption("Sin reintegro (queda a favor)", { a = a.copy(fuenteReintegroId = null) }, a.fuenteReintegroId == null)) +
                    ctx.fuentesReintegro.map { (id, nombre) -> AppMenuOption(nombre, { a = a.copy(fuenteReintegroId = id) }, id == a.fuenteReintegroId) },
                a.fuenteReintegroId == null,
            )
        }
        // The comment is cut to 300 characters on every change.
        AppTextField(a.comentario, { v -> a = a.copy(comentario = v.take(300)) }, Modifier.fillMaxWidth(), label = "Comentario", singleLine = false, minLines = 2)
        // Removing is offered only for an adjustment already in the form and only when the caller
        // passes onQuitar.
        if (onQuitar != null && ctx.esEdicion) {
            AppTextButton(onClick = onQuitar, enabled = !ctx.guardando) { AppText("Quitar este ajuste", color = cs.error) }
        }
    }
}

/** Adjunta la nota (crédito o débito) que el proveedor entregó después del ajuste. */
@Composable
internal fun AdjuntarNotaAjusteDialog(
    ajuste: CompraAjusteResponse,
    hoy: LocalDate,
    isSubmitting: Boolean,
    error: String?,
    onGuardar: (serie: String, numero: String, fecha: String) -> Unit,
    onCerrar: () -> Unit,
) {
    // The fields start empty and the date starts at hoy.toString(), which for a kotlinx LocalDate
    // is the AAAA-MM-DD text; they are remembered without a key, so they persist while this dialog
    // stays composed.
    var serie by remember { mutableStateOf("") }
    var numero by remember { mutableStateOf("") }
    var fecha by remember { mutableStateOf(hoy.toString()) }
    AccionCompraDialog(
        titulo = "Adjuntar nota del ajuste",
        confirmarTexto = "Guardar nota",
        isSubmitting = isSubmitting,
        error = error,
        onConfirmar = { onGuardar(serie, numero, fecha) },
        onDismiss = onCerrar,
    ) {
        TextoDialogo("${motivoAjusteLabel(ajuste.motivo)} por ${ajuste.monto.formatCurrencyWithSymbol()}")
        AppTextField(serie, { serie = it }, Modifier.fillMaxWidth(), label = "Serie")
        AppTextField(numero, { numero = it }, Modifier.fillMaxWidth(), label = "Número *")
        AppTextField(fecha, { fecha = it }, Modifier.fillMaxWidth(), label = "Fecha (AAAA-MM-DD) *")
    }
}

/** Anula un ajuste del proveedor; el motivo es obligatorio. */
@Composable
internal fun AnularAjusteDialog(
    state: AnularAjusteDialogState,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
) {
    // The motivo text, its error and the submitting flag all live in the caller's state; this
    // dialog only reports changes and confirmation.
    AccionCompraDialog(
        titulo = "Anular ajuste",
        confirmarTexto = "Anular",
        isSubmitting = state.isSubmitting,
        error = state.error,
        onConfirmar = onConfirmar,
        onDismiss = onCerrar,
        destructiva = true,
    ) {
        TextoDialogo("El ajuste deja de descontar del saldo de la compra.")
        AppTextField(state.motivo, onMotivoChange, Modifier.fillMaxWidth(), label = "Motivo *", isError = state.motivoError != null,
            errorText = state.motivoError, singleLine = false, minLines = 2)
    }
}

/** Aviso de que una línea no se puede quitar porque un ajuste del proveedor la usa. */
@Composable
internal fun LineaUsadaPorAjusteDialog(aviso: String, onCerrar: () -> Unit) {
    // The dialog has a single acknowledge button; dismissing it and pressing "Entendido" both call
    // onCerrar.
    AppDialog(onDismissRequest = onCerrar) {
        Column(Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            AppText("Línea en uso", style = AppTheme.typography.titleLarge)
            TextoDialogo(aviso)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                AppButton(onClick = onCerrar) { AppText("Entendido") }
            }
        }
    }
}

/** Confirma pasar a factura de consumidor final, que no admite impuestos en las líneas. */
@Composable
internal fun ConfirmarCambioTipoDocumentoDialog(tipoDocumento: String, onConfirmar: () -> Unit, onDismiss: () -> Unit) {
    // The change is immediate from the caller's side, so there is no submitting state and no error
    // to show.
    AccionCompraDialog(
        titulo = "¿Cambiar a ${tipoDocumentoCompraLabel(tipoDocumento)}?",
        confirmarTexto = "Cambiar",
        isSubmitting = false,
        error = null,
        onConfirmar = onConfirmar,
        onDismiss = onDismiss,
    ) {
        TextoDialogo("Este documento no lleva impuesto por línea: se quitarán los impuestos capturados en los ítems.")
    }
}
