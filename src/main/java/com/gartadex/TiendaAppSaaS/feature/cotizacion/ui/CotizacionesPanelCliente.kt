/*
 * Provides the cotizaciones screen's live-update glue, side panel, dispatch dialog content, small
 * status widgets and the keyboard-driven list table. Live ids from the list view model become
 * CotizacionCambio values, with the client taken from the loaded page. The detail view model then
 * reloads or closes its panel only when the change can concern the open cotización. The table
 * keeps one focused-row index, reset whenever the item list changes; arrow keys move it and Enter
 * opens the row. The header, rows and shimmer skeleton all take their column weights and order
 * from ColumnasCotizacion.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.SelloColores
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.despachable
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Piezas de la pantalla de cotizaciones que no existían en ningún archivo, escritas desde sus llamadas.

/** Cambio en vivo de una cotización de la lista, con el cliente al que pertenece si se conoce. */
sealed interface CotizacionCambio {
    /**
     * A null clienteId means the owning client is unknown; the detail extensions below treat
     * unknown as matching any client.
     */
    data class Actualizada(val clienteId: Long?, val id: Long?) : CotizacionCambio
    data class Eliminada(val clienteId: Long?, val id: Long) : CotizacionCambio
}

/**
 * The client is looked up in the current page when each id arrives. An id that is null or not on
 * the page gives clienteId null. Only Actualizada is ever produced here.
 */
internal val CotizacionesViewModel.cambiosCotizacion: Flow<CotizacionCambio>
    get() = cambioEnVivo.map { id ->
        CotizacionCambio.Actualizada(uiState.value.page.content.firstOrNull { it.id == id }?.clienteId, id)
    }

/**
 * Does nothing while no resumen is loaded. With an open cotización of client 7, a change for
 * client 9 is ignored, while a change for client 7 or for an unknown client reloads it.
 */
internal fun CotizacionDetalleViewModel.refrescarSiEsDelCliente(clienteId: Long?) {
    val abierta = uiState.value.resumen ?: return
    if (clienteId == null || abierta.clienteId == clienteId) recargarEnVivo(null)
}

/**
 * Closes only when the id is the open one and the client is unknown or matches. With no resumen
 * loaded and a non-null clienteId, the comparison fails, so the panel stays open.
 */
internal fun CotizacionDetalleViewModel.quitarDelPanelSiDelCliente(clienteId: Long?, id: Long) {
    if (uiState.value.cotizacionId == id && (clienteId == null || uiState.value.resumen?.clienteId == clienteId)) cerrar()
}

/** Panel lateral con el detalle de la cotización abierta; nada si no hay una abierta. */
@Composable
internal fun CotizacionesPanelCliente(
    detalle: CotizacionDetalleViewModel,
    actions: CotizacionesActions,
    irACaja: ((Long) -> Unit)?,
    modifier: Modifier,
) {
    // collectAsState recomposes the panel when the detail state changes, so it appears or
    // disappears as a cotización opens or closes.
    val state by detalle.uiState.collectAsState()
    if (state.cotizacionId == null) return
    CotizacionDetallePanel(viewModel = detalle, onCerrar = actions.cerrarCotizacion, modifier = modifier, irACaja = irACaja)
}

// ---------------------------------------------------------------------------------------------
// Piezas que CotizacionDocumentoPanel.kt llama y que no existían, escritas desde sus llamadas.
// ---------------------------------------------------------------------------------------------

/** Contenido del diálogo de despacho: resumen, error, y al terminar la venta creada con el paso a caja. */
@Composable
internal fun DespacharCotizacionDialogContent(
    dialogo: DespacharDialogState,
    cs: ColorScheme,
    cabecera: CotizacionCabecera,
    onCerrar: () -> Unit,
    irACaja: ((Long) -> Unit)?,
    onConfirmar: () -> Unit,
) {
    Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText("Despachar ${cabecera.documento}", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        AppText("${cabecera.cliente} · ${formatCurrencyWithSymbol(cabecera.total)}", color = cs.onSurfaceVariant)
        // exito switches both the message and the button set, from confirm/cancel to
        // close/go-to-sale.
        if (dialogo.exito) {
            // A null ventaNumero leaves an empty gap in the sentence rather than failing.
            AppText("Venta ${dialogo.ventaNumero.orEmpty()} creada; queda pendiente de cobro en caja.", color = cs.primary)
        } else {
            AppText("Se acepta la cotización y se convierte en una venta pendiente de cobro.")
        }
        // The error message shows in either state, under the main text.
        dialogo.mensaje?.let { AppText(it, color = cs.error) }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
            if (dialogo.exito) {
                AppTextButton(onClick = onCerrar, text = "Cerrar")
                // Copying ventaId into a local val lets the null check smart-cast it for the click
                // lambda.
                val ventaId = dialogo.ventaId
                // The go-to-sale button appears only when both a navigation callback and the
                // created sale's id exist.
                if (irACaja != null && ventaId != null) AppButton(onClick = { irACaja(ventaId) }, text = "Ir a la venta pendiente")
            } else {
                // Both buttons are disabled while submitting, so the dispatch cannot be sent twice
                // or cancelled halfway. The confirm label changes to show progress.
                AppTextButton(onClick = onCerrar, enabled = !dialogo.isSubmitting, text = "Cancelar")
                AppButton(onClick = onConfirmar, enabled = !dialogo.isSubmitting, text = if (dialogo.isSubmitting) "Despachando…" else "Despachar")
            }
        }
    }
}

/**
 * The RowScope receiver limits this to row content such as a button's body: an icon, a small gap,
 * then the label.
 */
@Composable
internal fun RowScope.despacharButtonContent() {
    AppIcon(AppIcons.PointOfSale, null, Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("Despachar")
}

/**
 * The spinner is sized by the caller; ContenidoBotonCompartir uses the small icon size so it
 * replaces the share icon without a jump.
 */
@Composable
internal fun AppStatusLoadingIndicator(size: Dp) = AppCircularProgressIndicator(Modifier.size(size))

/**
 * An expired quote gets " · Vencida" appended to its state label. The table passes vencida only
 * for despachable states.
 */
@Composable
internal fun CotizacionEstadoTag(estado: EstadoCotizacion, vencida: Boolean) =
    AppChip(label = if (vencida) "${estado.etiqueta} · Vencida" else estado.etiqueta, small = true)

@Composable
internal fun CotizacionErrorBloque(onReintentar: () -> Unit) = ErrorSeccionView(
    mensaje = "No se pudo cargar la cotización. Revisa la conexión e inténtalo de nuevo.", onReintentar = onReintentar,
)

@Composable
internal fun CotizacionEmptyHintBloque() = AppText("Sin detalle de la cotización", color = AppTheme.colorScheme.onSurfaceVariant)

/**
 * While a share document is being generated, the spinner replaces the icon. When sharing is
 * disabled, the icon is dimmed to 38% alpha.
 */
@Composable
internal fun ContenidoBotonCompartir(state: CotizacionDetalleUiState, cs: ColorScheme, habilitado: Boolean) =
    if (state.generandoCompartir) AppStatusLoadingIndicator(Dimens.smallIconSize)
    else AppIcon(AppIcons.share, "Compartir documento", tint = cs.onSurfaceVariant.copy(alpha = if (habilitado) 1f else 0.38f))


// ---------------------------------------------------------------------------------------------
// La tabla del listado (CotizacionesTabla.kt no está en ningún archivo): encabezado y filas, con
// las piezas de fila CotizacionesTablaItemContent, CotizacionesTablaKeyLambda y
// CotizacionesTablaContentTypeLambda.
// ---------------------------------------------------------------------------------------------

/** Columnas del esqueleto de carga, en el orden del encabezado de la tabla. */
internal fun columnasShimmerCotizacion(compacta: Boolean): List<ColumnaShimmer> {
    // The order matches CotizacionTableHeader: emisión, documento, cliente, estado, [vence],
    // total, [cotizó]. That gives 5 columns in compact mode and 7 otherwise.
    val c = ColumnasCotizacion(compacta)
    return (listOf(c.emision, c.documento, c.cliente, c.estado) +
        (if (compacta) emptyList() else listOf(c.vence)) + listOf(c.total) +
        (if (compacta) emptyList() else listOf(c.cotizo))).map { ColumnaShimmer.Peso(it) }
}

/** Tabla de cotizaciones: Arriba/Abajo mueven la fila enfocada y Enter la abre. */
@Composable
internal fun CotizacionesTabla(
    items: List<CotizacionResumenResponse>,
    state: CotizacionesUiState,
    compacta: Boolean,
    actions: CotizacionesActions,
) {
    // Weights are rebuilt only when compact mode flips.
    val col = remember(compacta) { ColumnasCotizacion(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // -1 means no row is focused. Keying on items resets focus whenever a new list instance
    // arrives, such as a new page.
    val foco = remember(items) { mutableStateOf(-1) }
    val focoTabla = remember { FocusRequester() }
    // Clamps to the valid index range and scrolls that row into view. With 3 items and focus on 2,
    // Down asks for 3 and stays on 2.
    fun mover(destino: Int) {
        // coerceIn(0, -1) would throw on an empty range, so an empty list returns before clamping.
        if (items.isEmpty()) return
        foco.value = destino.coerceIn(0, items.lastIndex)
        scope.launch { listState.mostrarItem(foco.value) }
    }
    // A new non-empty list starts scrolled to the top, in line with the focus reset above.
    LaunchedEffect(items) { if (items.isNotEmpty()) listState.scrollToItem(0) }
    Column(
        Modifier.onPreviewKeyEvent {
            // Only KeyDown is handled, so one press moves one row. Returning false leaves other
            // keys to later handlers.
            if (it.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            when (it.key) {
                // From no focus (-1), Down lands on the first row.
                Key.DirectionDown -> { mover(foco.value + 1); true }
                // From no focus, Up also lands on the first row; from row 0, the clamp keeps it
                // there.
                Key.DirectionUp -> { mover(if (foco.value < 0) 0 else foco.value - 1); true }
                // Enter with no valid focus finds null in getOrNull and returns false, leaving the
                // event unconsumed.
                Key.Enter, Key.NumPadEnter -> items.getOrNull(foco.value)?.let { c -> actions.abrirCotizacion(c); true } ?: false
                else -> false
            }
        }.focusRequester(focoTabla).focusable(),
    ) {
        CotizacionTableHeader(col)
        // The row content is built once per composition and called for each index inside the lazy
        // item scope.
        val contenido = CotizacionesTablaItemContent(items, col, state.hoy, state.cotizacionAbiertaId, foco, actions.abrirCotizacion, focoTabla)
        LazyColumn(Modifier.fillMaxSize(), state = listState) {
            // Rows are keyed by cotización id, so item state follows the quote rather than its
            // position.
            items(
                count = items.size,
                key = CotizacionesTablaKeyLambda({ _, c -> (c as CotizacionResumenResponse).id }, items),
                contentType = CotizacionesTablaContentTypeLambda(items),
            ) { index -> contenido(this, index) }
        }
    }
}

@Composable
private fun CotizacionTableHeader(col: ColumnasCotizacion) {
    val style = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val color = AppTheme.colorScheme.onSurfaceVariant
    Row(
        Modifier.fillMaxWidth().heightIn(min = Dimens.controlHeight).background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText("EMISIÓN", Modifier.weight(col.emision), color, style = style, maxLines = 1)
        AppText("DOCUMENTO", Modifier.weight(col.documento), color, style = style, maxLines = 1)
        AppText("CLIENTE", Modifier.weight(col.cliente), color, style = style, maxLines = 1)
        AppText("ESTADO", Modifier.weight(col.estado), color, style = style, maxLines = 1)
        // Compact mode drops VENCE and COTIZÓ, the same two columns that rows and the shimmer
        // leave out.
        if (!col.compacta) AppText("VENCE", Modifier.weight(col.vence), color, style = style, maxLines = 1)
        // TOTAL is end-aligned to sit over the end-aligned amounts in each row.
        AppText("TOTAL", Modifier.weight(col.total), color, style = style, textAlign = TextAlign.End, maxLines = 1)
        // The start padding matches the row's COTIZÓ cell, so header and values line up.
        if (!col.compacta) AppText("COTIZÓ", Modifier.weight(col.cotizo).padding(start = Dimens.spaceMedium), color, style = style, maxLines = 1)
    }
    AppDivider()
}

/** Fila de una cotización: la abierta se resalta y la enfocada con el teclado lleva borde. */
@Composable
internal fun CotizacionRowItem(
    item: CotizacionResumenResponse,
    col: ColumnasCotizacion,
    hoy: LocalDate,
    isSelected: Boolean,
    isFocusFila: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val interaction = remember { MutableInteractionSource() }
    // The selected row draws text on primaryContainer, and secondary text uses the same color at
    // 70% alpha.
    val principal = if (isSelected) cs.onPrimaryContainer else cs.onSurface
    val secundario = if (isSelected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant
    val estado = EstadoCotizacion.from(item.estado)
    Row(
        Modifier.fillMaxWidth()
            .background(if (isSelected) cs.primaryContainer else Color.Transparent)
            .then(if (isFocusFila) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = interaction)
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(fechaCotizacion(item.fechaEmision), Modifier.weight(col.emision), secundario, style = ty.labelSmall, maxLines = 1)
        AppText(item.documento(), Modifier.weight(col.documento), principal, fontWeight = FontWeight.SemiBold, style = ty.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        AppText(item.nombreVisible(), Modifier.weight(col.cliente).padding(end = Dimens.spaceSmall), principal, style = ty.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Box(Modifier.weight(col.estado), contentAlignment = Alignment.CenterStart) {
            // The expired marker is shown only for states that can still be dispatched.
            CotizacionEstadoTag(estado, item.vencida && estado.despachable)
        }
        if (!col.compacta) AppText(fechaCotizacion(item.fechaVencimiento), Modifier.weight(col.vence), secundario, style = ty.labelSmall, maxLines = 1)
        AppText(item.total.formatCurrencyWithSymbol(), Modifier.weight(col.total), principal, fontWeight = FontWeight.SemiBold, style = ty.labelSmall.merge(TNUM), textAlign = TextAlign.End, maxLines = 1)
        // A missing creator name shows as a dash.
        if (!col.compacta) AppText(item.creadoPorNombre ?: "—", Modifier.weight(col.cotizo).padding(start = Dimens.spaceMedium), secundario, style = ty.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    AppDivider()
}
