/*
 * Draws the screens for editing a purchase's lines and breaking it down, with Jetpack Compose.
 * CompraLineasPanel lists the selected purchase's lines. It can open a row for adding a line, and
 * it shows the edit dialog and the delete confirmation. CompraDesglosePanel captures items on the
 * left and compares their sum in cents against the document subtotal on the right, and Ctrl/Cmd+S
 * completes it. Everything is read from CompraUiState, and every change goes out through the
 * callback bundles. The only values kept here with remember are small UI flags such as mostrarFila
 * and eligiendoFecha. Both panels draw nothing when detalle is missing or belongs to a purchase
 * other than selectedId.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.config.AppConfig
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueEditableRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import com.gartadex.TiendaAppSaaS.ui.common.components.LocalFondoCampo
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

/**
 * Panel of the selected purchase's lines. It draws a header with a count and a total, an optional
 * difference row, an optional new-line row and the grouped lines, followed by the edit and delete
 * dialogs. Which of these appear depends on state, on puedeEditar and on the purchase being in
 * BORRADOR.
 */
@Composable
fun CompraLineasPanel(
    state: CompraUiState,
    nivel: NivelInventario,
    puedeEditar: Boolean,
    callbacks: CompraLineasCallbacks,
    items: CompraItemsCallbacks,
    modifier: Modifier = Modifier,
    selectorProducto: (@Composable (Modifier) -> Unit)? = null,
    revisionCallbacks: CompraRevisionCallbacks = CompraRevisionCallbacks(),
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Without a loaded detail there is nothing to draw, so the whole panel, dialogs included, is
    // skipped.
    val detalle = state.detalle ?: return
    // A detail whose id differs from the current selection is not shown, so lines from a different
    // purchase never appear under the current one.
    if (state.selectedId == null || detalle.id != state.selectedId) return

    val lineas = detalle.lineas
    // While a line is being submitted, the add button, Volver, the new-line row's actions and
    // per-line edit and delete are all disabled.
    val bloqueado = state.isSubmittingLinea
    // The items difference is only computed for drafts. In any other state it is 0, so no
    // difference row and no revision panel are built.
    val difItems = if (detalle.estadoCompra == "BORRADOR")
        detalle.diferenciaItemsCents() else 0L
    // One revision object is built only for a nonzero difference and is shared by the difference
    // row and the grouped lines, so both show the same review state.
    val revision = if (difItems != 0L)
        detalle.revision(state.revisandoItems, revisionCallbacks, puedeEditar, false, bloqueado) else null
    // Alta/edición de líneas sólo en borrador y con permiso de edición.
    val editable = detalle.estadoCompra == "BORRADOR" && puedeEditar

    // Whether the new-line row is open is local UI state. It lives in this composable rather than
    // in CompraUiState and is lost if the panel leaves composition.
    var mostrarFila by remember { mutableStateOf(false) }
    // Keyed on the line count, so this runs on first composition and again each time a line is
    // added or removed. It reads state and bloqueado as they stood in the composition that started
    // it.
    LaunchedEffect(lineas.size) {
        // Colapsa la fila vacía SÓLO si es segura de descartar: produjoCampos=true indica que ya hay
        // datos tecleados.
        val produjoCampos = state.lineaForm.productoId != null || state.lineaForm.cantidad.isNotBlank() ||
                state.lineaForm.grupalBaseDrafts.isNotEmpty()
        // Example: the count goes from 3 to 4 while nothing is submitting and the form has no
        // product, quantity or group drafts, so the row closes. If a product is already chosen,
        // the row stays open.
        if (mostrarFila && !bloqueado && !produjoCampos) {
            mostrarFila = false
        }
    }

    // The scroll state is hoisted so that the add button can scroll this column back to the top,
    // where the new row appears.
    val columnScroll = rememberScrollState()
    val scope = rememberCoroutineScope()

    // When a product selector is requested and provided, it takes over the whole panel. The early
    // return also skips the edit and delete dialogs below.
    if (state.mostrarSelectorProducto && selectorProducto != null) {
        selectorProducto(modifier)
        return
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header row has the title block on the left and the action buttons on the right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    Dimens.spaceExtraLarge, top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium, bottom = Dimens.spaceMedium,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A weight of 1 makes the title block take all remaining width, which pushes the
            // buttons to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Líneas de compra",
                    style = ty.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    verticalAlignment = Alignment.Top,
                ) {
                    AppText(
                        text = "${lineas.size} producto(s)",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                    // Shows the purchase total from detalle.total, formatted with the currency
                    // symbol.
                    EtiquetaValor("Total", formatCurrencyWithSymbol(detalle.total))
                }
            }
            // The add button and its spacer exist only when lines can be edited, meaning a draft
            // plus the edit permission.
            if (editable) {
                // Disabled while the row is already open or a submit is running, so a second press
                // cannot reopen the row during a save.
                AppOutlinedButton(
                    onClick = {
                        // Abre la fila nueva y lleva el scroll al inicio, donde aparece.
                        mostrarFila = true
                        scope.launch { columnScroll.animateScrollTo(0) }
                    },
                    enabled = !mostrarFila && !bloqueado,
                ) {
                    AppText(text = "Agregar producto")
                }
                Spacer(Modifier.width(Dimens.spaceSmall))
            }
            AppTooltip("Volver al detalle (Esc)") {
                // Going back is disabled while a line is being submitted.
                TextButton(onClick = callbacks.onCerrar, enabled = !bloqueado) {
                    AppText(text = "Volver", color = cs.primary)
                }
            }
        }

        // One progress bar covers both loading the detail and submitting a line.
        if (state.isDetalleLoading || bloqueado) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }

        // Only this column scrolls, so the header stays fixed. The doubled bottom padding leaves
        // room after the last line.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(columnScroll)
                .padding(
                    start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge,
                    top = Dimens.spaceMedium, bottom = Dimens.spaceExtraLarge * 2,
                ),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Drawn only for a nonzero difference, which per the rule above can only happen in
            // BORRADOR.
            if (difItems != 0L) {
                DiferenciaDocumentoFila(
                    difCents = difItems,
                    modifier = Modifier.padding(bottom = Dimens.spaceSmall),
                    revision = revision,
                )
            }
            // Fila de alta de una línea nueva; sus campos usan el fondo surfaceContainerLow.
            if (editable && mostrarFila) {
                CompositionLocalProvider(LocalFondoCampo provides cs.surfaceContainerLow) {
                    // The row gets a setter for mostrarFila instead of a plain value, so it can
                    // close itself.
                    CompraLineasPanel(state, items, callbacks, bloqueado, { mostrarFila = it })
                }
                Spacer(Modifier.height(Dimens.spaceMedium))
            }
            // An empty purchase shows a hint instead of the grouped list. The new-line row, if
            // open, still appears above the hint.
            if (lineas.isEmpty()) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = Dimens.spaceExtraLarge),
                    contentAlignment = Alignment.Center,
                ) {
                    AppText(
                        text = "Sin líneas registradas. Agrega al menos una para poder aplicar la compra.",
                        color = cs.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = ty.bodyMedium,
                    )
                }
            } else {
                // Las líneas se ven, pero sólo se editan/eliminan si son editables y no hay un envío en curso.
                LineasAgrupadas(
                    lineas = lineas,
                    aplicaStockEnCompra = nivel.aplicaStockEnCompra,
                    detalle = LineasDetalle(state.thumbsProducto, null, false, state.productosConVencimiento),
                    edicion = EdicionLineas(editable && !bloqueado, callbacks.onEditar, callbacks.onEliminar),
                    revision = revision,
                )
            }
        }
    }

    // Diálogo de edición de la línea seleccionada.
    state.lineaEnEdicion?.let { linea ->
        EditarLineaDialog(
            linea = linea,
            form = state.editLineaForm,
            isSaving = state.isSubmittingEditLinea,
            error = state.editLineaError,
            update = callbacks.onUpdateEdicion,
            onSave = callbacks.onGuardarEdicion,
            onDismiss = callbacks.onCancelarEdicion,
            estadoCompra = detalle.estadoCompra,
            pideVencimiento = linea.productoId in state.productosConVencimiento ||
                !linea.fechaVencimientoReferencial.isNullOrBlank(),
        )
    }

    // Confirmación de eliminación de línea o conjunto.
    state.eliminarLinea?.let { it ->
        AccionCompraDialog(
            titulo = if (it.conjunto) "Eliminar conjunto" else "Eliminar línea",
            confirmarTexto = "Eliminar",
            isSubmitting = it.isSubmitting,
            error = it.error,
            onConfirmar = callbacks.onConfirmarEliminar,
            onDismiss = callbacks.onCerrarEliminar,
            destructiva = true,
        ) {
            // The message depends on whether the line being removed is a single line or a whole
            // set.
            AppText(
                text = if (it.conjunto) "Se quitarán todas las líneas del conjunto. No se puede deshacer."
                else "Se quitará la línea. No se puede deshacer.",
                style = ty.bodyMedium,
                color = cs.onSurfaceVariant,
            )
        }
    }
}

/**
 * Label/value row for the edit dialog's summary. With destacado true, both texts move to
 * bodyMedium and get heavier weights; only the line total uses this.
 */
@Composable
private fun FilaResumenLinea(rotulo: String, valor: String, destacado: Boolean = false) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = rotulo,
            color = if (destacado) cs.onSurface else cs.onSurfaceVariant,
            fontWeight = if (destacado) FontWeight.SemiBold else null,
            style = if (destacado) ty.bodyMedium else ty.bodySmall,
        )
        AppText(
            text = valor, color = cs.onSurface,
            fontWeight = if (destacado) FontWeight.Bold else FontWeight.SemiBold,
            style = if (destacado) ty.bodyMedium else ty.bodySmall,
        )
    }
}

/** Formatea una fecha ISO a "DD/MM/YYYY"; si no tiene tres partes devuelve el texto original. */
private fun fechaCorta(iso: String): String {
    // Taking ten characters drops any time part of an ISO date-time. For example, YYYY-MM-DDThh:mm
    // becomes DD/MM/YYYY. Text whose first ten characters do not split on "-" into exactly three
    // parts is returned whole.
    val p = iso.take(10).split("-")
    return if (p.size == 3) "${p[2]}/${p[1]}/${p[0]}" else iso
}

/**
 * Panel for breaking down a purchase. The left side holds the item capture and its footer. The
 * right side shows either the product selector or the totals card plus the captured lines.
 * Completion is reached through the button or through Ctrl/Cmd+S, and both use the same
 * puedeCompletar gate.
 */
@Composable
fun CompraDesglosePanel(
    state: CompraUiState,
    items: CompraItemsCallbacks,
    onCerrar: () -> Unit,
    onCompletar: () -> Unit,
    modifier: Modifier = Modifier,
    /** Panel de selección de producto; cuando el estado lo pide y se provee, ocupa el
     *  panel derecho en lugar del resumen. */
    selectorProducto: (@Composable (Modifier) -> Unit)? = null,
    /** Acciones del panel de revisión de cuadre; sólo se usan en borrador con diferencia. */
    revisionCallbacks: CompraRevisionCallbacks = CompraRevisionCallbacks()
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Sólo se muestra el detalle de la compra seleccionada.
    val detalle = state.detalle?.takeIf { it.id == state.selectedId } ?: return
    // All captured lines, line totals and tax come from state.form, not from the saved detail.
    val form = state.form
    // Bloquea la edición mientras se envía el desglose.
    val bloqueado = state.isSubmittingDesglose

    val esBorrador = detalle.estadoCompra == "BORRADOR"
    // The document subtotal is converted to cents so that it can be compared exactly with the
    // form's Long totals.
    val subtotalTotal = detalle.subtotal.aCentavos()

    // Cuadre según el flujo: en BORRADOR se comparan sólo los subtotales de las líneas y
    // se permite completar aun con diferencia; en otros estados se suma el impuesto y
    // debe cuadrar exacto.
    val totalLineas = form.totalLineasCents + form.impuestoCents
    val sumaItems = if (esBorrador) form.totalLineasCents else totalLineas
    // The sign follows subtotal minus items, so a positive value means the items fall short of the
    // document subtotal.
    val diferencia = subtotalTotal - sumaItems
    // The match is exact, in whole cents, with no tolerance.
    val cuadra = diferencia == 0L
    // Panel de revisión de cuadre: sólo en BORRADOR con diferencia.
    val revision =
        if (esBorrador && diferencia != 0L) {
            // Hints come from calcularPistasCuadre applied to the difference and the form's lines.
            // Corrections go to onCorregirForm. No onYaRevise action is passed here.
            RevisionCuadre(
                difCents = diferencia,
                revisando = state.revisandoItems,
                pistas = calcularPistasCuadre(diferencia, form.lineasCuadre()),
                onToggle = revisionCallbacks.onToggle,
                onCorregir = revisionCallbacks.onCorregirForm,
                onYaRevise = null,
                bloqueado = bloqueado,
            )
        } else {
            // With no revision object, the totals card and the line list get null and show no
            // review panel.
            null
        }

    // Completar exige al menos una línea y, fuera de borrador, cuadre exacto.
    val puedeCompletar = form.lineasForm.isNotEmpty() && (cuadra || esBorrador) && !bloqueado

    // Ctrl/Cmd+S completa el desglose sólo si [puedeCompletar]; la combinación se
    // consume aunque no haya acción.
    val onKey: (KeyEvent) -> Boolean =
        remember(puedeCompletar, onCompletar) {
            { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.S && (event.isCtrlPressed || event.isMetaPressed)) {
                    // The remember keys are puedeCompletar and onCompletar, so this lambda always
                    // sees the current gate. It also consumes the key even when the gate is
                    // closed.
                    if (puedeCompletar) onCompletar()
                    true
                } else {
                    // Every other key returns false and passes through to the focused field.
                    false
                }
            }
        }

    // A preview handler on the outer column sees the key before focused children do, so Ctrl+S
    // works even while a text field has focus.
    Column(modifier = modifier.onPreviewKeyEvent(onKey)) {
        // Encabezado: icono, título, proveedor/documento y acciones de cancelar y completar.
        val titulo = if (esBorrador || detalle.estadoCompra == "APLICADA") "Capturar detalle" else "Completar desglose"
        // The line count feeds the button label and hides the mismatch warning when no lines
        // exist.
        val nLineas = form.lineasForm.size
        // The header row holds the icon, the title with provider and document, Cancel, and the
        // complete button.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Decorative icon badge, which is why its contentDescription is null.
            Box(
                modifier = Modifier.size(40.dp).clip(AppTheme.shapes.large).background(cs.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(AppIcons.inventory2, contentDescription = null, modifier = Modifier.size(20.dp), tint = cs.onPrimaryContainer)
            }
            Column(modifier = Modifier.weight(1f)) {
                AppText(titulo, style = ty.titleLarge, color = cs.onSurface, fontWeight = FontWeight.Bold)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.Top,
                ) {
                    AppText(
                        detalle.nombreProveedor,
                        style = ty.bodySmall,
                        color = cs.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Joins the document-type label with series and number, and adds the
                    // separating space only when that text is not blank.
                    AppText(
                        "${tipoDocumentoCompraLabel(
                            detalle.tipoDocumento,
                        )}${documentoProveedor(detalle.serieDocumento, detalle.numeroDocumento).let { if (it.isBlank()) "" else " $it" }}",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            // Cancel is disabled while the breakdown is being sent.
            AppTooltip("Cancelar (Esc)") {
                IconButton(onClick = onCerrar, enabled = !bloqueado) {
                    AppIcon(AppIcons.close, contentDescription = "Cancelar")
                }
            }
            AppTooltip("$titulo (Ctrl+S)") {
                // Enabled only when puedeCompletar is true. While submitting it is disabled and
                // shows a spinner instead of the label.
                Button(
                    onClick = onCompletar,
                    enabled = puedeCompletar,
                    colors = ButtonDefaults.buttonColors(containerColor = cs.primary, contentColor = cs.onPrimary),
                ) {
                    if (bloqueado) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = cs.onPrimary)
                    } else {
                        // The label repeats the title with the number of captured lines, for
                        // example "Capturar detalle (3)".
                        AppText("$titulo ($nLineas)", color = cs.onPrimary)
                    }
                }
            }
        }

        // Área principal: a la izquierda la captura de ítems, a la derecha el resumen.
        Row(modifier = Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The left column takes 60 percent of the width, and the right panel takes the
            // remaining 40 percent.
            Column(modifier = Modifier.weight(0.6f).fillMaxHeight()) {
                // Only this inner column scrolls. The item footer below sits outside it and stays
                // pinned to the bottom of the left column.
                Column(
                    modifier =
                        Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(
                                start = Dimens.spaceExtraLarge,
                                top = Dimens.spaceSmall,
                                end = Dimens.spaceExtraLarge,
                                bottom = Dimens.spaceExtraLarge * 2,
                            ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                ) {
                    // Error al guardar el desglose, si lo hay.
                    state.desgloseError?.let { err -> ErrorGuardado(err) }

                    // Same item capture tab as the new-line row in CompraLineasPanel, driven by
                    // the same state and callbacks.
                    CompraItemsTab(
                        state = state,
                        bloqueado = bloqueado,
                        callbacks = items,
                    )
                }
                // Pie de ítems, excepto en la vista de bonificación grupal.
                if (state.lineaForm.tipoLinea != "BONIFICACION_GRUPAL") {
                    // The footer's add action is items.onAgregarLinea. The third argument is true
                    // only when the current line type is BONIFICACION_CRUZADA.
                    CompraItemsFooter(
                        items.onAgregarLinea,
                        bloqueado,
                        state.lineaForm.tipoLinea == "BONIFICACION_CRUZADA",
                    )
                }
            }

            // Panel derecho: selector de producto o resumen del desglose.
            Column(
                modifier =
                    Modifier.weight(0.4f).fillMaxHeight().clip(AppTheme.shapes.large).background(cs.background),
            ) {
                // Unlike CompraLineasPanel, here the selector replaces only the right panel, so
                // the capture on the left stays visible.
                if (state.mostrarSelectorProducto && selectorProducto != null) {
                    selectorProducto(Modifier.fillMaxSize())
                } else {
                    // Totales: `sumaItems` se compara contra el subtotal a desglosar.
                    val descuento = detalle.descuentoComercial.aCentavos()
                    // The card receives the discount in cents, which is shown only in the
                    // non-draft layout, and the same revision object as the line list.
                    DesgloseTotalCard(
                        totalADesglosar = subtotalTotal,
                        totalLineas = sumaItems,
                        diferencia = diferencia,
                        cuadra = cuadra,
                        esBorrador = esBorrador,
                        descuento = descuento,
                        revision = revision,
                        modifier =
                            Modifier.padding(start = Dimens.spaceLarge, top = Dimens.spaceLarge, end = Dimens.spaceLarge),
                    )
                    // Fuera de borrador no se puede completar sin cuadre exacto.
                    if (!cuadra && !esBorrador && nLineas > 0) {
                        // The warning appears only outside drafts, with at least one line, when
                        // the totals do not match exactly, which is the case that keeps the
                        // complete button disabled.
                        AppText(
                            "El total de las líneas debe cuadrar con el total a desglosar para completar.",
                            modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                            color = cs.error,
                            style = ty.bodySmall,
                        )
                    }
                    // Takes the remaining height of the right panel below the card and the
                    // warning. Deletions go to items.onEliminarLinea.
                    CompraLineasListPanel(
                        form,
                        bloqueado,
                        items.onEliminarLinea,
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        revision = revision,
                    )
                }
            }
        }
    }
}

// Summary card that totals a purchase's lines against the document total and shows
// the difference, in draft or confirmed form.
@Composable
private fun DesgloseTotalCard(
    totalADesglosar: Long,
    totalLineas: Long,
    diferencia: Long,
    cuadra: Boolean,
    esBorrador: Boolean,
    descuento: Long,
    revision: RevisionCuadre?,
    modifier: Modifier = Modifier,
) {
    // cs and ty are the theme's color scheme and typography, read once for the card.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One content lambda holds both layouts, and the two Column branches below differ only in
    // border color.
    val contenido: @Composable ColumnScope.() -> Unit = {
        if (esBorrador) {
            // In drafts the status color comes from nivelDiferencia for this difference, not from
            // a plain match-or-error choice.
            val nivel = nivelDiferencia(diferencia)
            val estadoColor = nivel.color()
            // The draft layout shows the document total and the item sum as two label/value rows,
            // formatted through qCentavos.
            FilaRotuloValor(
                rotulo = "Total del documento",
                valor = totalADesglosar.qCentavos(),
            )
            FilaRotuloValor(
                rotulo = "Suma de ítems",
                valor = totalLineas.qCentavos(),
            )
            AppDivider()
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Exactly zero reads "Cuadra" with a check icon. Any other value reads
                // "Diferencia" followed by the amount.
                AppText(
                    text = if (diferencia == 0L) "Cuadra" else "Diferencia",
                    color = estadoColor,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.labelMedium,
                    modifier = Modifier.weight(1f),
                )
                if (diferencia == 0L) {
                    AppIcon(
                        icon = AppIcons.checkCircle,
                        contentDescription = "Cuadra",
                        modifier = Modifier.size(18.dp),
                        tint = estadoColor,
                    )
                } else {
                    // Drafts show the difference through qConSigno, while the confirmed layout
                    // uses qCentavos.
                    AppText(
                        text = diferencia.qConSigno(),
                        color = estadoColor,
                        fontWeight = FontWeight.Bold,
                        style = ty.titleSmall,
                    )
                }
            }
            // The draft notice below the totals receives the same revision object passed into the
            // card.
            AvisoDiferencia(difCents = diferencia, revision = revision)
        } else {
            // Outside drafts there are only two states: success green when the totals match and
            // error color otherwise.
            val color = if (cuadra) cs.successGreen else cs.error
            val estado = if (cuadra) "Cuadra" else "Diferencia"
            // Total factura = bruto del documento. Si hay descuento, se muestra el
            // arrastre (factura − descuento = neto a pagar) y luego las líneas.
            FilaKV(label = "Total factura", valor = totalADesglosar.qCentavos())
            // Discount rows appear only for a positive discount. Example: total 10000 and discount
            // 1500 show "- " plus the formatted 1500, then Neto a pagar of 8500.
            if (descuento > 0L) {
                FilaKV(
                    label = "Descuento",
                    valor = "- " + descuento.qCentavos(),
                    color = cs.error,
                )
                FilaKV(label = "Neto a pagar", valor = (totalADesglosar - descuento).qCentavos())
            }
            // The "Líneas" row shows sumaItems, which outside drafts includes tax.
            FilaKV(label = "Líneas", valor = totalLineas.qCentavos())
            AppDivider()
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    text = estado,
                    color = color,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.labelMedium,
                    modifier = Modifier.weight(1f),
                )
                if (cuadra) {
                    AppIcon(
                        icon = AppIcons.checkCircle,
                        contentDescription = estado,
                        modifier = Modifier.size(18.dp),
                        tint = color,
                    )
                } else {
                    // Here the difference is formatted with qCentavos, not qConSigno as in drafts.
                    AppText(
                        text = diferencia.qCentavos(),
                        color = color,
                        fontWeight = FontWeight.Bold,
                        style = ty.titleSmall,
                    )
                }
            }
        }
    }
    // The border uses the status color at 40 percent alpha, so it matches the status text inside
    // the card.
    if (esBorrador) {
        val nivel = nivelDiferencia(diferencia)
        val color = nivel.color()
        Column(
            modifier = modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surface)
                .border(Dimens.borderWidth, color.copy(alpha = 0.4f), AppTheme.shapes.large)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            content = contenido,
        )
    } else {
        // Same outline as the draft branch, but the color is only green or error.
        val color = if (cuadra) cs.successGreen else cs.error
        Column(
            modifier = modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surface)
                .border(Dimens.borderWidth, color.copy(alpha = 0.4f), AppTheme.shapes.large)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            content = contenido,
        )
    }
}

// Card with the "new item" form: title, line error, items tab and action buttons.
@Composable
fun CompraLineasPanel(
    state: CompraUiState,
    items: CompraItemsCallbacks,
    callbacks: CompraLineasCallbacks,
    bloqueado: Boolean,
    setMostrarFila: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // cs and ty are the theme colors and typography for this card.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // The outer column wraps the single card and spaces its children.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Panel agregación
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surface)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.large)
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The card title stays fixed. Saving errors shown below come from lineaError, which is
            // separate from the breakdown's desgloseError.
            AppText("Nuevo item", style = ty.titleSmall, fontWeight = FontWeight.SemiBold, color = cs.onSurface)

            // The error is drawn only when lineaError is not null.
            state.lineaError?.let { ErrorGuardado(it) }

            // Reuses the same item tab as CompraDesglosePanel, so both screens edit the same
            // lineaForm.
            CompraItemsTab(state = state, bloqueado = bloqueado, callbacks = items)

            // Actions are aligned to the end of the row with medium spacing.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            ) {
                // Both actions are disabled together whenever bloqueado is true.
                // Cancelar empties the row's form and closes the row.
                AppTextButton(
                    onClick = { callbacks.onCancelarFila(); setMostrarFila(false) },
                    enabled = !bloqueado,
                    content = { AppText("Cancelar") },
                )
                // Lines of type BONIFICACION_GRUPAL get no add button; only Cancelar remains.
                if (state.lineaForm.tipoLinea != "BONIFICACION_GRUPAL") {
                    // Adding does not close the row here. The outer panel's LaunchedEffect closes
                    // it when the line count changes and the form is empty. While a line is being
                    // submitted, the button shows a spinner and is disabled.
                    AppButton(
                        onClick = callbacks.onAgregar,
                        enabled = !bloqueado,
                        content = {
                            if (state.isSubmittingLinea) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                            else AppText("Agregar item a la orden")
                        },
                    )
                }
            }
        }

    }
}

// Body of the delete-line confirmation dialog.
@Composable
private fun ColumnScope.textoEliminarLinea(
    state: EliminarLineaDialogState,
    typography: Typography,
    colors: ColorScheme
) {
    // The text depends on conjunto. Deleting a set warns that all of its lines go together, and
    // both versions note that totals are recalculated.
    val texto = if (state.conjunto)
        "Este es un conjunto de bonificación. Se eliminarán todas sus líneas juntas y los totales de la compra se recalcularán."
    else
        "¿Confirmas que deseas eliminar esta línea? Los totales de la compra se recalcularán."
    // Uses the typography and colors passed in rather than reading the theme itself.
    AppText(texto, color = colors.onSurfaceVariant, style = typography.bodyMedium)
}

/**
 * Decorative quantity icon with no contentDescription, tinted with onSurfaceVariant.
 */
@Composable
private fun IconoCantidad(cs: ColorScheme) {
    AppIcon(AppIcons.Tag, null, tint = cs.onSurfaceVariant)
}

/**
 * Decorative margin icon, in the same style as the quantity icon.
 */
@Composable
private fun IconoMargen(cs: ColorScheme) {
    AppIcon(AppIcons.Sell, null, tint = cs.onSurfaceVariant)
}

/**
 * Decorative notes icon, in the same style as the other icon helpers.
 */
@Composable
private fun IconoNotas(cs: ColorScheme) {
    AppIcon(AppIcons.Notes, null, tint = cs.onSurfaceVariant)
}

/**
 * Dialog for editing one line. Every field change goes through update as a copy-transform of
 * EditLineaCompraFormState, so the form is held by the caller. Which fields appear depends on
 * tipoLinea, costoBloqueado, porSubtotal and pideVencimiento.
 */
@Composable
internal fun EditarLineaDialog(
    linea: CompraDetalleLineaResponse,
    form: EditLineaCompraFormState,
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    error: String?,
    pideVencimiento: Boolean,
    estadoCompra: String?,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onSave: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Base fields count as editable in any state except PAGADA and ANULADA. A null state also
    // counts as editable.
    val puedeEditarBase = estadoCompra != "PAGADA" && estadoCompra != "ANULADA"
    // Tax is allowed only for NORMAL, BONIFICACION_MISMO_PRODUCTO and OTRO. The result is
    // recomputed only when tipoLinea changes.
    val admiteImpuesto = remember(form.tipoLinea) {
        form.tipoLinea == "NORMAL" ||
            form.tipoLinea == "BONIFICACION_MISMO_PRODUCTO" ||
            form.tipoLinea == "OTRO"
    }
    // The dialog becomes read-only only when the purchase is paid or voided and the cost is also
    // locked. Either condition alone still allows saving.
    val mostrarSoloVistaBloqueada = !puedeEditarBase && form.costoBloqueado

    // Local flag that opens the date picker, which is drawn outside the dialog's body.
    var eligiendoFecha by remember { mutableStateOf(false) }

    // Dismissing is ignored while a save is running. In read-only mode the confirm button becomes
    // "Cerrar" and only dismisses. Otherwise it is enabled unless a save is running or
    // seDesactivaGuardarEdicionLinea returns true for this form.
    AccionCompraDialog(
        onDismiss = { if (!isSaving) onDismiss() },
        titulo = "Editar línea",
        confirmarTexto = if (mostrarSoloVistaBloqueada) "Cerrar" else "Guardar",
        error = error,
        onConfirmar = if (mostrarSoloVistaBloqueada) onDismiss else onSave,
        isSubmitting = isSaving,
        confirmarHabilitado = !isSaving && (mostrarSoloVistaBloqueada || !seDesactivaGuardarEdicionLinea(form, pideVencimiento)),
    ) {
        // AccionCompraDialog already scrolls its whole body; a weight here would get no height there.
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // Tarjeta informativa: nombre + pill del tipo.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.medium)
                    .background(cs.surfaceContainerLow)
                    .padding(Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The info card repeats the product name, its presentation and the line type pill.
                // It is read-only.
                AppIcon(
                    icon = AppIcons.inventory2,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant,
                    modifier = Modifier.size(16.dp)
                )
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = linea.nombreProducto.orEmpty(),
                        style = ty.bodyMedium,
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The presentation name is shown only when it is neither null nor blank.
                    if (!linea.nombrePresentacion.isNullOrBlank()) {
                        AppText(
                            text = linea.nombrePresentacion,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant
                        )
                    }
                }
                // TipoLineaPill shows the line's original tipoLinea from the response, not the
                // form's.
                TipoLineaPill(tipo = linea.tipoLinea)
            }

            // Typing a new quantity clears the previous quantity error at the same time.
            AppTextField(
                value = form.cantidad,
                onValueChange = { value -> update { it.copy(cantidad = value, cantidadError = null) } },
                label = "Cantidad *",
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.End,
                isError = form.cantidadError != null,
                errorMessage = form.cantidadError,
                enabled = !isSaving,
                leadingIcon = {
                    AppIcon(
                        icon = AppIcons.inventory2,
                        contentDescription = null,
                        tint = cs.onSurfaceVariant
                    )
                }
            )

            // The subtotal switch is hidden when the cost is locked, because no cost input follows
            // in that case.
            if (!form.costoBloqueado) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        AppText(
                            text = "Ingresar por subtotal",
                            style = ty.labelLarge,
                            color = cs.onSurface
                        )
                        AppText(
                            text = "Escribe el subtotal de la línea y se calcula el costo unitario.",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant
                        )
                    }
                    // Switching the input mode clears the cost error, since it belongs to
                    // whichever field was shown before.
                    AppSwitch(
                        checked = form.porSubtotal,
                        onCheckedChange = { checked -> update { it.copy(porSubtotal = checked, costoUnitarioError = null) } },
                        enabled = !isSaving
                    )
                }
            }

            // Cost inputs are hidden entirely when the cost is locked. Quantity, discount and tax
            // stay editable.
            if (!form.costoBloqueado) {
                if (form.porSubtotal) {
                    // Subtotal mode edits cents directly, and clearing the field stores null
                    // through SET_NULL. The unit cost is not edited here but shown read-only
                    // below.
                    AppMoneyField(
                        cents = form.subtotalCents,
                        onCentsChange = { v -> update { it.copy(subtotalCents = v) } },
                        label = "Subtotal *",
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isSaving,
                        isError = form.costoUnitarioError != null,
                        supportingText = form.costoUnitarioError,
                        clearBehavior = ClearBehavior.SET_NULL,
                        textAlign = TextAlign.End
                    )
                    // The unit cost is parsed from the form's text. If numeroOrNull returns null,
                    // a dash is shown instead.
                    val costo = numeroOrNull(form.costoUnitario)
                    AppText(
                        text = "Costo unitario: ${costo?.qCosto() ?: "—"}",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant
                    )
                } else {
                    // Direct mode edits the unit cost as text, and typing clears its error.
                    AppTextField(
                        value = form.costoUnitario,
                        onValueChange = { value -> update { it.copy(costoUnitario = value, costoUnitarioError = null) } },
                        label = "Costo unitario *",
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.End,
                        isError = form.costoUnitarioError != null,
                        errorMessage = form.costoUnitarioError,
                        enabled = !isSaving
                    )
                }
            }

            // The discount is entered either as a percentage or as an amount. The percentage mode
            // also shows descuentoPctCalculadoCents, which is computed elsewhere.
            DescuentoCampo(
                label = "Descuento comercial",
                esMonto = form.descuentoComercialEsMonto,
                pct = form.descuentoComercialPct,
                montoCents = form.descuentoComercialMontoCents,
                calculadoCents = form.descuentoPctCalculadoCents,
                enabled = !isSaving,
                onModo = { esMonto ->
                    update { it.copy(descuentoComercialEsMonto = esMonto) }
                },
                onPct = { v ->
                    update { it.copy(descuentoComercialPct = v) }
                },
                onMonto = { v ->
                    update { it.copy(descuentoComercialMontoCents = v) }
                }
            )

            // For line types that do not admit tax, no tax field is shown.
            if (admiteImpuesto) {
                ImpuestoLineaField(
                    cents = form.impuestoCents,
                    onChange = { v -> update { it.copy(impuestoCents = v) } },
                    enabled = !isSaving,
                    label = "Impuesto o cargo"
                )
            }

            // The summary appears only once subtotalCalculadoCents is non-null. All values in it
            // are computed in the form state, not here.
            form.subtotalCalculadoCents?.let { sub ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.medium)
                        .background(cs.surfaceContainerLow)
                        .padding(Dimens.spaceMedium),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
                ) {
                    FilaResumenLinea("Subtotal", formatCurrencyWithSymbol(centavosADecimal(sub)), false)
                    // A null or zero discount hides its row.
                    val desc = form.descuentoComercialCents?.takeIf { it > 0 }
                    if (desc != null) {
                        FilaResumenLinea("Descuento", "- ${formatCurrencyWithSymbol(centavosADecimal(desc))}", false)
                    }
                    // A tax value that stays in the form is hidden here when the line type does
                    // not admit tax.
                    val imp = form.impuestoCents?.takeIf { it > 0 && admiteImpuesto }
                    if (imp != null) {
                        FilaResumenLinea("Impuesto o cargo", formatCurrencyWithSymbol(centavosADecimal(imp)), false)
                    }
                    // The highlighted total row appears only when totalCalculadoCents is non-null.
                    form.totalCalculadoCents?.let { total ->
                        FilaResumenLinea(
                            "Total de la línea",
                            formatCurrencyWithSymbol(centavosADecimal(total)),
                            destacado = true
                        )
                    }
                }
            }

            // The bonus quantity field exists only for BONIFICACION_MISMO_PRODUCTO lines.
            if (form.tipoLinea == "BONIFICACION_MISMO_PRODUCTO") {
                AppTextField(
                    value = form.cantidadBonificada,
                    onValueChange = { value ->
                        update { it.copy(cantidadBonificada = value) }
                    },
                    label = "Cantidad bonificada",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End,
                    enabled = !isSaving,
                    leadingIcon = {
                        AppIcon(
                            icon = AppIcons.inventory2,
                            contentDescription = null,
                            tint = cs.onSurfaceVariant
                        )
                    }
                )
            }

            // The caller asks for an expiry date when the product requires one or when the line
            // already has a date.
            if (pideVencimiento) {
                CampoLinea(
                    label = "Fecha vencimiento (referencial)",
                    valor = if (form.fechaVencimientoReferencial.isNullOrBlank()) {
                        ""
                    } else {
                        // A stored ISO value is shown as DD/MM/YYYY. An empty value shows "Sin
                        // fecha".
                        fechaCorta(form.fechaVencimientoReferencial)
                    },
                    icono = AppIcons.calendarToday,
                    error = null,
                    enabled = !isSaving,
                    onAbrir = { eligiendoFecha = true },
                    vacio = "Sin fecha"
                )
            }

            // Lines of type OTRO need a reason, and typing in the field clears its error.
            if (form.tipoLinea == "OTRO") {
                AppTextField(
                    value = form.motivoLinea,
                    onValueChange = { value -> update { it.copy(motivoLinea = value, motivoLineaError = null) } },
                    label = "Motivo *",
                    leadingIcon = {
                        AppIcon(
                            icon = AppIcons.editNote,
                            contentDescription = null,
                            tint = cs.onSurfaceVariant
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2,
                    maxLines = 4,
                    isError = form.motivoLineaError != null,
                    errorMessage = form.motivoLineaError,
                    enabled = !isSaving
                )
            }

        }
    }

    // The picker starts from the first ten characters of the stored date, or from no date if they
    // do not parse. Confirming stores the chosen LocalDate in its ISO text form and closes the
    // picker.
    if (eligiendoFecha) {
        AppDatePickerDialog(
            initial = runCatching { LocalDate.parse(form.fechaVencimientoReferencial.take(10)) }.getOrNull(),
            onDismiss = { eligiendoFecha = false },
            onConfirm = { fecha ->
                update { it.copy(fechaVencimientoReferencial = fecha.toString()) }
                eligiendoFecha = false
            },
        )
    }
}

/**
 * Text button that calls onCerrar and is disabled while bloqueado is true.
 */
@Composable
private fun compraDesgloseBotonCancelar(onCerrar: () -> Unit, bloqueado: Boolean) {
    // The onCerrar callback is passed straight through, with no check of its own.
    AppTextButton(onCerrar, enabled = !bloqueado) {
        AppText("Cancelar")
    }
}

// Completes the purchase; shows a spinner while the panel is busy.
@Composable
private fun compraDesgloseBotonCompletar(
    onCompletar: () -> Unit,
    puedeCompletar: Boolean,
    bloqueado: Boolean,
    cs: ColorScheme,
    titulo: String,
    count: Int
) {
    // Enabled only through puedeCompletar. While bloqueado is true, the check icon is replaced by
    // a progress indicator.
    AppButton(onCompletar, enabled = puedeCompletar) {
        if (bloqueado) {
            AppCircularProgressIndicator(
                Modifier.size(16.dp),
                cs.onPrimary,
                Dimens.ProgressStroke
            )
        } else {
            // The check icon has no contentDescription because the label next to it carries the
            // meaning.
            AppIcon(AppIcons.CheckCircle, null, Modifier.size(Dimens.SmallIconSize))
        }
        Spacer(Modifier.width(6.dp))
        // Adds "s" unless count is 1, so 1 gives "(1 línea)" and 0 or 2 give "líneas".
        AppText("$titulo ($count l\u00ednea${if (count != 1) "s" else ""})")
    }
}
