/*
 * Draws the detail panel for one stock transfer: a header row with the code and status, reload, an
 * optional options menu and close, then a full error view, a shimmer placeholder or a scrollable
 * sheet of sections. All data comes from TransferenciasUiState and every user action leaves
 * through TransferenciaDetalleCallbacks; apart from the menu's open flag, the composables keep no
 * state of their own. The cancel and edit dialogs are drawn whenever their state objects are
 * non-null, and each blocks dismissal while its submit runs. Edit-field changes go out as
 * state-copy functions that cut each value to a fixed length, and previews show the panel with a
 * sample response.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.compra.ui.formatoCosto
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaItemResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Renders only what the state holds: the header always, then one of three bodies chosen by whether
 * the detail matches the selection and whether an error is set. puedeTransferir only gates the
 * options menu. The two dialogs are composed after the Column, outside the panel layout, so they
 * appear over any of the three bodies.
 */
@Composable
fun TransferenciaDetalleContent(
    state: TransferenciasUiState,
    callbacks: TransferenciaDetalleCallbacks,
    puedeTransferir: Boolean,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // The loaded detail only counts while it belongs to the current selection.
    val d = state.detalle?.takeIf { it.id == state.selectedId }

    Column(modifier) {
        Row(
            Modifier.fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceLarge,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // weight(1f) gives the title all the width the buttons leave over, so reload, options
            // and close stay packed at the right end even for a long transfer code.
            Box(Modifier.weight(1f)) {
                // With a stale or missing detail, for example a stored detail with id 3 while
                // selectedId is 5, d is null and the generic title shows instead of the old code.
                if (d != null) {
                    Encabezado(d)
                } else {
                    AppText(
                        "Detalle de la transferencia",
                        style = AppTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = cs.onSurface,
                    )
                }
            }
            // Reload is disabled while isDetalleLoading is true, so this button cannot start a
            // second load of the detail while one is still running.
            AppToolbarButton(
                onClick = callbacks.onRecargar,
                description = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isDetalleLoading,
            )
            // The menu has entries only when a matching detail exists, the user may transfer and
            // the status passes esTransferenciaActiva; if any check fails the list is empty and
            // the button at the next step is not composed at all.
            val opciones = run {
                if (d == null || !puedeTransferir || !esTransferenciaActiva(d.estado)) emptyList()
                else listOf(
                    AppMenuOption(label = "Editar datos", icon = AppIcons.edit, onClick = callbacks.onEditar),
                    AppMenuOption(label = "Anular", icon = AppIcons.block, onClick = callbacks.onAnular),
                )
            }
            if (opciones.isNotEmpty()) {
                Box {
                    // The open flag lives only inside this Box; when the options become empty the
                    // Box leaves composition and the flag resets to closed for the next time it
                    // appears.
                    var abierto by remember { mutableStateOf(false) }
                    AppTooltip(text = "Más opciones") {
                        FilledIconButton(
                            onClick = { abierto = true },
                            colors = IconButtonDefaults.filledIconButtonColors(
                                containerColor = cs.surfaceVariant,
                                contentColor = cs.onSurfaceVariant,
                            ),
                        ) {
                            Icon(
                                AppIcons.moreVert,
                                contentDescription = null,
                                tint =  cs.onSurfaceVariant,
                              )
                        }
                    }
                    // The dropdown gets the open flag, a dismiss lambda that sets it back to
                    // false, and the two options, whose onClick values are the editing and cancel
                    // callbacks.
                    AppDropdownMenu(abierto, { abierto = false }, opciones)
                }
            }
            // The close button is composed in every case, whether the body shows data, shimmer or
            // an error, so the panel can always be left.
            AppTooltip("Cerrar (Esc)") {
                FilledIconButton(
                    onClick = callbacks.onCerrar,
                    colors = IconButtonDefaults.filledIconButtonColors(
                        containerColor = cs.surfaceVariant,
                        contentColor = cs.onSurfaceVariant,
                    ),
                ) {
                    Icon(
                        AppIcons.close,
                        contentDescription = null,
                        tint =  cs.onSurfaceVariant,
                      )
                }
            }
        }
        // The thin bar marks a refresh of a detail already on screen; a first load has d null and
        // shows the shimmer instead, so the two indicators never appear together.
        if (d != null && state.isDetalleLoading) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }

        // Order matters: the full-size error only replaces the body when there is nothing to show.
        // If a matching detail exists, the same error is shown inline inside the sheet so the last
        // good data stays visible.
        if (d == null && state.detalleError != null) {
            ErrorStateView(
                description = state.detalleError,
                onRefresh = callbacks.onRecargar,
                modifier = Modifier.fillMaxSize(),
            )
        } else if (d == null) {
            // Placeholder for a first load, or for a stored detail whose id does not match the
            // selection; three fixed-height blocks stand in for the sections until data arrives.
            Column(
                Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                ShimmerBlock(160.dp)
                ShimmerBlock(110.dp)
                ShimmerBlock(110.dp)
            }
        } else {
            // verticalScroll comes before padding, so the padding is part of the scrolled content;
            // the doubled bottom padding leaves extra space after the last product line.
            Column(
                Modifier.fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge,
                        bottom = Dimens.spaceExtraLarge * 2),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // Inline error above the sheet; its retry shows a loading state while the reload
                // it started is running.
                val err = state.detalleError
                if (err != null) {
                    ErrorSeccionView(
                        message = err,
                        onRetry = callbacks.onRecargar,
                        loading = state.isDetalleLoading,
                    )
                }
                // The name is taken from the list row only when that row is the same transfer;
                // otherwise it falls back to the raw creator id, so the sample with creadoPor = 7
                // shows "#7".
                val desde = state.itemSeleccionado
                    ?.takeIf { it.id == d.id }
                    ?.let { it.nombreResponsable() }
                    ?: "#${d.creadoPor}"
                // thumbs maps product ids to thumbnail URLs and is passed down to each product
                // line.
                FichaTransferencia(d, state.thumbs, desde)
            }
        }
   }

    // Each dialog appears purely from its state being non-null, and closing it is left to the
    // owner clearing that state through the callbacks; if both states were set, both dialogs would
    // be composed.
    state.anular?.let {
        AnularTransferenciaDialog(it, callbacks.onMotivoAnulacion, callbacks.onConfirmarAnulacion, callbacks.onCerrarAnular)
    }
    state.editar?.let {
        EditarMetadatosDialog(it, callbacks.onUpdateEditar, callbacks.onConfirmarEditar, callbacks.onCerrarEditar)
    }
}

// Header row: transfer code and status pill.
@Composable
private fun Encabezado(data: TransferenciaDetalleResponse) {
    val cs = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // weight(1f, fill = false) lets a long code shrink and end in an ellipsis on one line
        // while the status pill keeps its full size beside it.
        AppText(text = data.codigo, style = AppTheme.typography.titleLarge, color = cs.onSurface, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f, fill = false), overflow = TextOverflow.Ellipsis, maxLines = 1)
        TransferenciaEstadoPill(data.estado)
    }
}

// Transfer summary split into sections: route, totals, audit and products.
@Composable
private fun FichaTransferencia(
    data: TransferenciaDetalleResponse,
    thumbs: Map<Long, String>,
    creadoPor: String,
) {
    // Computed once and handed to the audit section, which uses it to decide whether the
    // cancellation rows are added.
    val esActiva = esTransferenciaActiva(data.estado)

    SeccionCliente(icon = AppIcons.SwapHoriz, title = "Traslado", subtitle = "Bodegas y motivo") {
        fichaBodegas(data)
    }

    SeccionCliente(icon = AppIcons.BarChart, title = "Totales", subtitle = "Resumen del traslado") {
        fichaTotales(data)
    }

    SeccionCliente(icon = AppIcons.CalendarToday, title = "Auditoría", subtitle = "Responsable y fechas") {
        fichaFechas(data, creadoPor, esActiva)
    }

    // The subtitle counts the item lines in the response, so the sample with two items reads "2
    // línea(s)"; this is separate from totalItems, which the totals section shows as sent.
    SeccionCliente(icon = AppIcons.Inventory2, title = "Productos", subtitle = "${data.items.size} línea(s)") {
        fichaProductos(data, thumbs)
    }
}

// ─── Línea de un ítem de la guía ──────────────────────────────────────────────

@Composable
private fun LineaDetalle(item: TransferenciaItemResponse, thumb: String?) {
    // Builds one product row: thumbnail, then a column with the name and line value on one row,
    // the quantity conversion and the unit cost. All amounts are shown as received; nothing is
    // recomputed here.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A missing presentation name falls back to "Unidad base" and the unit is added in parentheses
    // only when present, so the first sample line reads "3 Fardo (UNIDAD) = 72 u. base".
    val presentacion = item.presentacionNombre ?: "Unidad base"
    val unidad = item.unidadMedida?.let { " ($it)" }.orEmpty()
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // The thumbnail gets the same name fallback as the title, and a null url when the thumbs
        // map has no entry for this product id.
        ProductoMiniatura(
            nombre = item.productoNombre ?: "Producto #${item.productoId}",
            url = thumb
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The name takes the remaining width so the amount on the right keeps its size and
                // stays on a single line.
                AppText(
                    text = item.productoNombre ?: "Producto #${item.productoId}",
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.bodySmall,
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(Dimens.spaceMedium))
                // valorLinea comes straight from the response; in the first sample line it equals
                // 72 base units × 5.25 = 378.00.
                AppText(
                    text = formatCurrencyWithSymbol(item.valorLinea),
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.bodySmall.merge(TNUM),
                    maxLines = 1
                )
            }
            // La guía está en la presentación que eligió quien captura; el efecto del
            // stock es en la unidad base.
            AppText(
                text = "${textoCantidad(item.cantidadPresentacion)} $presentacion$unidad" +
                    " = ${textoCantidad(item.cantidadBase)} u. base",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall
            )
            // The cost is per base unit, matching cantidadBase rather than the presentation
            // quantity, and is formatted by formatoCosto with the tabular-number style merged in.
            AppText(
                text = "Q ${item.costoUnitario.formatoCosto()} c/u base",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall.merge(TNUM)
            )
        }
    }
}

@Composable
private fun AnularTransferenciaDialog(
    state: AnularTransferenciaState,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // While the request is in flight the dialog cannot be dismissed.
    AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        // Motive edits and confirmation are forwarded unchanged; the field's error text and the
        // request error both come from the state, so validation results must arrive through it to
        // be seen.
        AnularTransferenciaDialogContent(cs, state, onMotivoChange, onDismiss, onConfirmar)
    }
}

/**
 * Field edits reach the owner as functions from the old state to a new one, and the owner applies
 * them; each helper below copies only its own field, leaving the others as the owner holds them.
 */
@Composable
internal fun EditarMetadatosDialog(
    state: EditarMetadatosState,
    onUpdate: ((EditarMetadatosState) -> EditarMetadatosState) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // While the request is in flight the dialog cannot be dismissed.
    AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        EditarMetadatosDialogContent(cs, state, onUpdate, onDismiss, onConfirmar)
    }
}

/** Datos de ejemplo para los previews. */
fun transferenciaDetalleEjemplo() =
    TransferenciaDetalleResponse(
        id = 1,
        codigo = "TRF-20261105-000012",
        bodegaOrigenId = 1,
        bodegaOrigenNombre = "Almacén central",
        bodegaDestinoId = 2,
        bodegaDestinoNombre = "Tienda principal",
        motivoTraslado = "Reabastecimiento de sala",
        referenciaExterna = "OC-4471",
        observacion = "Llevar antes de las 10",
        estado = "ACTIVA",
        valorTotal = Decimal("1250.50"),
        totalItems = 2,
        totalUnidades = Decimal("96"),
        creadoPor = 7,
        fechaCreacion = "2026-11-05T10:30:00",
        items = listOf(
            TransferenciaItemResponse(
                id = 1, productoId = 101, productoNombre = "Coca-Cola 600ml",
                productoCodigo = "BEB-0012", presentacionId = 11,
                presentacionNombre = "Fardo",
                factorConversion = Decimal("24"),
                unidadMedida = "UNIDAD", cantidadPresentacion = Decimal("3"),
                cantidadBase = Decimal("72"), costoUnitario = Decimal("5.25"),
                valorLinea = Decimal("378.00"),
            ),
            TransferenciaItemResponse(
                id = 2, productoId = 102, productoNombre = "Agua pura 500ml",
                productoCodigo = "BEB-0020", presentacionId = 12,
                presentacionNombre = "Unidad",
                factorConversion = Decimal("1"),
                unidadMedida = "UNIDAD", cantidadPresentacion = Decimal("24"),
                cantidadBase = Decimal("24"), costoUnitario = Decimal("3.6354"),
                valorLinea = Decimal("87.25"),
            ),
        ),
    )

/**
 * selectedId 1 matches the sample's id 1, so d is non-null and the full sheet renders;
 * puedeTransferir is true, so the menu shows whenever the sample status passes
 * esTransferenciaActiva.
 */
@Preview(name = "Detalle de transferencia", widthDp = 520, heightDp = 900)
@Composable
private fun TransferenciaDetallePreview() {
    TiendaAppSaaSTheme {
        TransferenciaDetalleContent(
            state = TransferenciasUiState(selectedId = 1L, panelMode = TransferenciaPanelMode.DETALLE, detalle = transferenciaDetalleEjemplo()),
            callbacks = TransferenciaDetalleCallbacks(), puedeTransferir = true,
        )
    }
}

/**
 * Same sample with estado set to "ANULADA" and an empty cancel state, so the cancel dialog is
 * composed over the detail in the dark theme.
 */
@Preview(name = "Detalle anulada con diálogo oscuro", widthDp = 520, heightDp = 900)
@Composable
private fun TransferenciaAnuladaOscuraPreview() {
    TiendaAppSaaSTheme(themeMode = com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode.DARK) {
        TransferenciaDetalleContent(
            state = TransferenciasUiState(
                selectedId = 1L, panelMode = TransferenciaPanelMode.DETALLE,
                detalle = transferenciaDetalleEjemplo().copy(estado = "ANULADA"),
                anular = AnularTransferenciaState(),
            ),
            callbacks = TransferenciaDetalleCallbacks(), puedeTransferir = true,
        )
    }
}

/**
 * The edit dialog is previewed with only motive and reference filled, so the observation field
 * shows empty.
 */
@Preview(name = "Editar datos del traslado", widthDp = 560, heightDp = 560)
@Composable
private fun EditarMetadatosPreview() {
    TiendaAppSaaSTheme {
        com.gartadex.TiendaAppSaaS.ui.common.components.AppCard(Modifier.padding(20.dp).fillMaxWidth()) {
            EditarMetadatosDialog(
                state = EditarMetadatosState(
                    motivoTraslado = "Reabastecimiento de sala",
                    referenciaExterna = "OC-4471",
                ),
                onUpdate = {}, onConfirmar = {}, onDismiss = {},
            )
        }
    }
}

@Composable
private fun transferenciaDetalleCerrar(callbacks: TransferenciaDetalleCallbacks, cs: ColorScheme) {
    // Wraps the close callback in an icon button whose icon is drawn by
    // transferenciaDetalleCerrarIcono with the given color scheme.
    AppIconButton(callbacks.onCerrar) { transferenciaDetalleCerrarIcono(cs) }
}

@Composable
private fun ColumnScope.fichaBodegas(data: TransferenciaDetalleResponse) {
    // Warehouse names fall back to a dash, while motive, reference and observation rows are left
    // out entirely when their values are null.
    InfoFila(AppIcons.warehouse, "Bodega origen", data.bodegaOrigenNombre ?: "—")
    InfoFila(AppIcons.warehouse, "Bodega destino", data.bodegaDestinoNombre ?: "—")
    data.motivoTraslado?.let { InfoFila(AppIcons.description, "Motivo", it) }
    data.referenciaExterna?.let { InfoFila(AppIcons.tag, "Referencia externa", it) }
    data.observacion?.let { InfoFila(AppIcons.notes, "Observación", it) }
}

@Composable
private fun ColumnScope.fichaTotales(data: TransferenciaDetalleResponse) {
    InfoFila(AppIcons.inventory2, "Productos", data.totalItems.toString())
    // Units are in the base unit; in the sample the two lines hold 72 and 24 base units, and
    // totalUnidades is 96, their sum.
    InfoFila(AppIcons.tag, "Unidades (base)", textoCantidad(data.totalUnidades))
    // The transfer value is the only highlighted row in the totals section.
    InfoFila(AppIcons.payments, "Valor del traslado", formatCurrencyWithSymbol(data.valorTotal), resaltado = true)
}

@Composable
private fun ColumnScope.fichaFechas(data: TransferenciaDetalleResponse, creadoPor: String, esActiva: Boolean) {
    // Creation date is always shown; the creator text was resolved by the caller, either a name or
    // "#" plus the id.
    InfoFila(AppIcons.calendarToday, "Fecha de creación", formatFechaLarga(data.fechaCreacion))
    InfoFila(AppIcons.person, "Creado por (usuario)", creadoPor)
    // For a non-active transfer the cancel date is added, plus the cancel motive in the error
    // color when the response carries one.
    if (!esActiva) {
        InfoFila(AppIcons.cancel, "Fecha de anulación", formatFechaLarga(data.fechaAnulacion))
        data.motivoAnulacion?.let {
            InfoFila(AppIcons.notes, "Motivo de anulación", it, AppTheme.colorScheme.error)
        }
    }
}

@Composable
private fun ColumnScope.fichaProductos(data: TransferenciaDetalleResponse, thumbs: Map<Long, String>) {
    // A divider goes before every line except the first, so two items give one divider; the
    // thumbnail lookup is by productoId and may be null.
    data.items.forEachIndexed { i, item ->
        if (i > 0) AppDivider()
        LineaDetalle(item, thumbs[item.productoId])
    }
}

@Composable
private fun anularIcono(cs: ColorScheme) {
    AppIcon(AppIcons.notes, null, tint = cs.onSurfaceVariant)
}

// Mientras se envía la anulación, el botón muestra un indicador en lugar del texto.
@Composable
private fun RowScope.anularBoton(estado: AnularTransferenciaState, cs: ColorScheme) {
    if (estado.isSubmitting) {
        // The spinner keeps an 18 dp size with the shared stroke width and is drawn in onError.
        AppCircularProgressIndicator(Modifier.size(18.dp), cs.onError, Dimens.progressStroke)
    } else {
        AppText("Anular")
    }
}

// Content of the cancel-transfer dialog and the field updates of the
// edit-metadata dialog, each trimmed to its maximum length.

@Composable
private fun AnularTransferenciaDialogContent(
    cs: ColorScheme,
    state: AnularTransferenciaState,
    onMotivoChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit,
) {
    // The motive field and both buttons are disabled while submitting. motivoError drives both the
    // field's red state and its supporting text, while state.error is a separate message shown
    // under the field.
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(text = "Anular transferencia", color = cs.onSurface, style = AppTheme.typography.titleLarge)
        AppText(
            text = "Se revertirá el stock movido. Indica el motivo de la anulación.",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodyMedium,
        )

        // The field is multi-line, growing from 2 to 4 visible lines, and forwards every keystroke
        // to onMotivoChange without trimming here.
        AppTextField(
            value = state.motivo,
            onValueChange = onMotivoChange,
            label = "Motivo *",
            leadingIcon = { AnularTransferenciaMotivoLabel(cs) },
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            isError = state.motivoError != null,
            enabled = !state.isSubmitting,
            supportingText = state.motivoError,
            modifier = Modifier.fillMaxWidth(),
        )

        state.error?.let { err ->
            AppText(text = err, color = cs.error, style = AppTheme.typography.bodySmall)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(onClick = onDismiss, enabled = !state.isSubmitting) { AppText("Cancelar") }
            // The destructive button is enabled whenever no submit is running, whatever the motive
            // holds; its content switches to a spinner while the request runs.
            AppButton(onClick = onConfirmar, enabled = !state.isSubmitting, isDestructive = true) { AnularTransferenciaConfirmarContent(state, cs) }
        }
    }
}

/**
 * take(40) keeps the first 40 characters, so pasting a 50-character motive stores only the first
 * 40; shorter input is kept whole.
 */
private fun EditarMetadatosNombreCopy(v: String, it: EditarMetadatosState) = it.copy(motivoTraslado = v.take(40))

/**
 * Sends the truncating copy as a transform to onUpdate instead of building the new state here.
 */
private fun EditarMetadatosNombreChange(onUpdate: ((EditarMetadatosState) -> EditarMetadatosState) -> Unit, v: String) = onUpdate { EditarMetadatosNombreCopy(v, it) }

/**
 * Same pattern for the external reference with an 80-character limit, for example a 100-character
 * paste keeps 80.
 */
private fun EditarMetadatosDescripcionCopy(v: String, it: EditarMetadatosState) = it.copy(referenciaExterna = v.take(80))

private fun EditarMetadatosDescripcionChange(onUpdate: ((EditarMetadatosState) -> EditarMetadatosState) -> Unit, v: String) = onUpdate { EditarMetadatosDescripcionCopy(v, it) }

@Composable
private fun EditarMetadatosTrailingIcon(cs: ColorScheme) = AppIcon(imageVector = AppIcons.Tag, contentDescription = null, tint = cs.onSurfaceVariant)

/**
 * The observation allows up to 255 characters; anything beyond is dropped on each edit.
 */
private fun EditarMetadatosTagCopy(v: String, it: EditarMetadatosState) = it.copy(observacion = v.take(255))

private fun EditarMetadatosTagChange(onUpdate: ((EditarMetadatosState) -> EditarMetadatosState) -> Unit, v: String) = onUpdate { EditarMetadatosTagCopy(v, it) }

// Icon and submit button content used by the metadata editing dialog.

@Composable
private fun editarMetadatosDialogIconContent(cs: ColorScheme) {
    AppIcon(AppIcons.notes, contentDescription = null, tint = cs.onSurfaceVariant)
}

@Composable
private fun RowScope.editarMetadatosDialogSubmitContent(state: EditarMetadatosState, cs: ColorScheme) {
    // While submitting, an 18 dp spinner in onPrimary replaces the "Guardar" label so the button
    // keeps roughly its size.
    if (state.isSubmitting) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
    } else {
        AppText("Guardar")
    }
}

// Body of the edit-metadata dialog: title, motive and reference fields,
// observation field, optional error line and the action buttons.
@Composable
private fun EditarMetadatosDialogContent(
    cs: ColorScheme,
    state: EditarMetadatosState,
    onUpdate: ((EditarMetadatosState) -> EditarMetadatosState) -> Unit,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText("Editar datos del traslado", style = AppTheme.typography.titleLarge, color = cs.onSurface)

        // MotivoTrasladoField receives the state's motive and a change handler that routes through
        // the 40-character truncation before the owner sees it.
        MotivoTrasladoField(
            value = state.motivoTraslado,
            onValueChange = { v -> EditarMetadatosNombreChange(onUpdate, v) },
            enabled = !state.isSubmitting,
        )

        // The reference field is single-line by default and its input passes through the
        // 80-character cut before reaching the state.
        AppTextField(
            value = state.referenciaExterna,
            onValueChange = { v -> EditarMetadatosDescripcionChange(onUpdate, v) },
            label = "Referencia externa",
            leadingIcon = { Icon(Icons.Outlined.Info, contentDescription = null, tint = cs.onSurfaceVariant) },
            enabled = !state.isSubmitting,
            modifier = Modifier.fillMaxWidth(),
        )

        // The observation field grows from 2 to 4 lines and its input passes through the
        // 255-character cut.
        AppTextField(
            value = state.observacion,
            onValueChange = { v -> EditarMetadatosTagChange(onUpdate, v) },
            label = "Observación",
            leadingIcon = { Icon(Icons.Outlined.Edit, contentDescription = null, tint = cs.onSurfaceVariant) },
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            enabled = !state.isSubmitting,
            modifier = Modifier.fillMaxWidth(),
        )

        // A request-level error, if any, is shown under the fields in the error color.
        state.error?.let { msg ->
            AppText(msg, style = AppTheme.typography.bodySmall, color = cs.error)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(
                onClick = onDismiss,
                enabled = !state.isSubmitting,
            ) { AppText("Cancelar") }

            // The save button is disabled during a submit, so a second tap cannot fire onConfirmar
            // from here while the first is running.
            AppButton(
                onClick = onConfirmar,
                enabled = !state.isSubmitting,
            ) {
                // While saving, a spinner replaces the button label
                if (state.isSubmitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = cs.onPrimary,
                    )
                } else {
                    AppText("Guardar")
                }
            }
        }
    }
}
