/*
 * Renders the purchases list as a table whose header, data rows and loading placeholders all share
 * the column weights from ColumnasCompra, so every column lines up. ComprasTabla draws the header
 * and a lazy list of CompraRowItem rows, each showing colored status chips from the pill
 * functions. The table keeps the keyboard-focused row index in its own state, and arrow keys move
 * it through mover, which clamps the index and scrolls it into view. Compact mode drops the date
 * and status columns everywhere, including the shimmer list.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.infoAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.infoContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun columnasShimmerCompra(compacta: Boolean): List<ColumnaShimmer> {
    // Proveedor / documento / total / pago siempre presentes; fecha y estado solo en modo no compacto.
    val col = ColumnasCompra(compacta)
    // Entries are added in the same order and under the same compact check as the header and rows,
    // so placeholders line up with real columns: five weights in full mode, three in compact mode.
    return buildList {
        add(ColumnaShimmer.Peso(col.documento))
        if (!compacta) add(ColumnaShimmer.Peso(col.fecha))
        add(ColumnaShimmer.Peso(col.total))
        if (!compacta) add(ColumnaShimmer.Peso(col.estado))
        add(ColumnaShimmer.Peso(col.pago))
    }
}

// --- Encabezados / filas ---

@Composable
private fun CompraTableHeader(col: ColumnasCompra) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Uses the same col weights as CompraRowItem; changing a weight or the column order here
    // without changing the rows misaligns labels and values.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(cs.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val lbl = ty.labelSmall.copy(fontWeight = FontWeight.Bold)
        val lblColor = cs.onSurfaceVariant
        AppText("PROVEEDOR / DOCUMENTO", modifier = Modifier.weight(col.documento), color = lblColor, maxLines = 1, style = lbl)
        if (!col.compacta) {
            AppText("FECHA", modifier = Modifier.weight(col.fecha), color = lblColor, style = lbl)
        }
        AppText("TOTAL", modifier = Modifier.weight(col.total), color = lblColor, textAlign = TextAlign.End, style = lbl)
        if (!col.compacta) {
            AppText("ESTADO", modifier = Modifier.weight(col.estado), color = lblColor, textAlign = TextAlign.Center, style = lbl)
        }
        AppText("PAGO", modifier = Modifier.weight(col.pago), color = lblColor, textAlign = TextAlign.Center, style = lbl)
    }
    AppDivider()
}

/**
 * Draws one purchase row and its bottom divider. Selection comes from the caller and paints a
 * primaryContainer background. Keyboard focus is drawn only as a border from the focused flag,
 * because the row itself never takes focus.
 */
@Composable
internal fun CompraRowItem(
    item: CompraResumenResponse,
    col: ColumnasCompra,
    selected: Boolean,
    focused: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The same interaction source feeds appHover and clickable, so hover and press come from one
    // source; indication is null, so no ripple is drawn.
    val interaction = remember { MutableInteractionSource() }
    val textColor = if (selected) cs.onPrimaryContainer else cs.onSurface
    val subColor = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant

    val correlativo = item.numeroCompra ?: "—"
    val doc = documentoProveedor(item.serieDocumento, item.numeroDocumento)
    // When documentoProveedor returns blank text only the correlative is shown; otherwise both are
    // joined, e.g. correlativo "15" and doc "X" give "15  -  X". A null numeroCompra shows as "—".
    val documentoTexto = if (doc.isNotBlank()) "$correlativo  -  $doc" else correlativo

    // canFocus = false keeps rows from taking focus, so key events keep reaching the table
    // Column's onPreviewKeyEvent. The border is applied before padding, so it frames the whole
    // row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = interaction)
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // PROVEEDOR / DOCUMENTO (primera columna, con peso)
        Column(modifier = Modifier.weight(col.documento).padding(end = Dimens.spaceSmall), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            AppText(documentoTexto,
                style = ty.labelSmall, color = textColor, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            AppText(item.nombreProveedor, style = ty.labelSmall, color = subColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }

        // FECHA (solo en modo no compacto)
        if (!col.compacta) {
            AppText(fechaSoloDia(item.fechaDocumento), modifier = Modifier.weight(col.fecha),
                style = ty.labelSmall.merge(TNUM), color = subColor, maxLines = 1)
        }

        // TOTAL (alineado al final; con descuento comercial debajo)
        Column(modifier = Modifier.weight(col.total), horizontalAlignment = Alignment.End) {
            // The top figure is item.total combined with descuentoComercial through mas, and the
            // line below shows the discount with a leading minus.
            AppText(formatCurrencyWithSymbol(item.total.mas(item.descuentoComercial)),
                style = ty.labelSmall.merge(TNUM), color = textColor, fontWeight = FontWeight.SemiBold, maxLines = 1)
            // signum() > 0 means a zero or negative discount shows no second line.
            if (item.descuentoComercial.signum() > 0) {
                AppText("-${formatCurrencyWithSymbol(item.descuentoComercial)}",
                    style = ty.labelSmall.merge(TNUM),
                    color = if (selected) cs.onPrimaryContainer.copy(alpha = 0.85f) else cs.successGreen,
                    fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
        }

        // ESTADO (solo en modo no compacto)
        if (!col.compacta) {
            Box(modifier = Modifier.weight(col.estado), contentAlignment = Alignment.Center) {
                CompraEstadoPill(item.estadoCompra)
            }
        }

        // PAGO (centrado)
        Box(modifier = Modifier.weight(col.pago), contentAlignment = Alignment.Center) {
            CompraEstadoPagoPill(item.estadoPago)
        }
    }
    AppDivider()
}

// Pills pequeñas para estado y pago

@Composable
fun CompraEstadoPill(estado: String?) {
    val cs = AppTheme.colorScheme
    // Both pending states share the tertiary colors; null or any unlisted value falls to the
    // neutral surfaceVariant chip, and the text comes from estadoCompraLabel.
    val (bg, fg) = when (estado) {
        "APLICADA" -> cs.successGreen.copy(alpha = 0.12f) to cs.successGreen
        "PENDIENTE_APROBACION" -> cs.tertiaryContainer to cs.onTertiaryContainer
        "PENDIENTE_DESGLOSE" -> cs.tertiaryContainer to cs.onTertiaryContainer
        "ANULADA" -> cs.error.copy(alpha = 0.12f) to cs.error
        "DESCARTADA" -> cs.surfaceVariant.copy(alpha = 0.6f) to cs.onSurfaceVariant.copy(alpha = 0.7f)
        else -> cs.surfaceVariant to cs.onSurfaceVariant
    }
    SubtleTag(estadoCompraLabel(estado), bg, fg)
}

/**
 * Same pattern for the payment state: null or unlisted values get the neutral chip, and the text
 * comes from estadoPagoCompraLabel.
 */
@Composable
fun CompraEstadoPagoPill(estado: String?) {
    val cs = AppTheme.colorScheme
    val (bg, fg) = when (estado) {
        "PAGADA" -> cs.successGreen.copy(alpha = 0.12f) to cs.successGreen
        "PAGO_PARCIAL" -> cs.tertiaryContainer to cs.onTertiaryContainer
        "PENDIENTE_PAGO" -> cs.error.copy(alpha = 0.12f) to cs.error
        else -> cs.surfaceVariant to cs.onSurfaceVariant
    }
    SubtleTag(estadoPagoCompraLabel(estado), bg, fg)
}

/** Badge de estado de stock de una compra, con la etiqueta de [estadoStockCompraLabel]. Sin chip si es nulo o en blanco. */
@Composable
fun CompraEstadoStockPill(estado: String?) {
    // Unlike the other pills, which still show a neutral chip for null, null or blank text renders
    // nothing here.
    if (estado.isNullOrBlank()) return
    val cs = AppTheme.colorScheme
    val (bg, fg) = when (estado) {
        "STOCK_APLICADO" -> cs.successGreen.copy(alpha = 0.12f) to cs.successGreen
        "STOCK_PARCIAL" -> cs.infoContainer to cs.infoAccent
        "PENDIENTE_STOCK" -> cs.tertiaryContainer to cs.onTertiaryContainer
        else -> cs.surfaceVariant to cs.onSurfaceVariant
    }
    SubtleTag(estadoStockCompraLabel(estado), bg, fg)
}

/** Badge de forma de pago (CONTADO / CREDITO / MIXTO) del listado de compras. */
@Composable
fun CompraCondicionPill(condicion: String?) {
    val cs = AppTheme.colorScheme
    // Unlisted or null conditions get the neutral chip; the text comes from condicionPagoLabel.
    val (bg, fg) = when (condicion) {
        "CONTADO" -> cs.primaryContainer to cs.onPrimaryContainer
        "CREDITO" -> cs.tertiaryContainer to cs.onTertiaryContainer
        "MIXTO" -> cs.secondaryContainer to cs.onSecondaryContainer
        else -> cs.surfaceVariant to cs.onSurfaceVariant
    }
    SubtleTag(condicionPagoLabel(condicion), bg, fg)
}

// --- Tabla principal ---

@Composable
fun ComprasTabla(
    items: List<CompraResumenResponse>,
    selectedId: Long?,
    compacta: Boolean,
    onItemClick: (CompraResumenResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on compacta, so the column weights are rebuilt only when the mode changes.
    val col = remember(compacta) { ColumnasCompra(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Fila con foco de teclado (-1 = ninguna). Se reinicia cuando cambian los items.
    var foco by remember(items) { mutableStateOf(-1) }
    // A new list scrolls back to the top; an empty list skips the scroll.
    LaunchedEffect(items) { if (items.isNotEmpty()) listState.scrollToItem(0) }
    // Pide el foco al montar la tabla para capturar las teclas sin tener que hacer clic en una fila.
    val focoTabla = remember { FocusRequester() }
    // requestFocus can throw if the requester is not yet attached to a focusable node; runCatching
    // swallows that, and the table then gets focus on the first row click instead.
    LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    Column(
        modifier = modifier
            .onPreviewKeyEvent {
                // Only KeyDown is handled, so a key press moves the focus once rather than on both
                // down and up. Returning true consumes the key, and false lets it pass to other
                // handlers.
                if (it.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (it.key) {
                    // From no focus (-1) Down goes to row 0; on the last row the target is
                    // lastIndex + 1, and mover clamps it back to lastIndex.
                    Key.DirectionDown -> { mover(items, scope, foco = { foco }, set = { foco = it }, listState, foco + 1); true }
                    // With no focus, Up starts at row 0 instead of -2; on row 0 the target is -1,
                    // which mover clamps to 0.
                    Key.DirectionUp -> { mover(items, scope, foco = { foco }, set = { foco = it }, listState, if (foco < 0) 0 else foco - 1); true }
                    // With no row focused, getOrNull(-1) is null, so Enter is not consumed and no
                    // click fires.
                    Key.Enter, Key.NumPadEnter -> items.getOrNull(foco)?.let { onItemClick(it); true } ?: false
                    else -> false
                }
            }
            .focusRequester(focoTabla)
            .focusable(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CompraTableHeader(col)
        LazyColumn(Modifier.fillMaxSize(), state = listState) {
            // Rows are keyed by id, so ids must be unique in items, since lazy lists reject
            // duplicate keys. A row click also moves the keyboard focus to that index and
            // re-requests table focus, so arrow keys continue from the clicked row.
            itemsIndexed(items, key = { _, c -> c.id }) { idx, item ->
                CompraRowItem(
                    item = item,
                    col = col,
                    selected = selectedId == item.id,
                    focused = foco == idx,
                    onClick = {
                        foco = idx
                        focoTabla.requestFocus()
                        onItemClick(item)
                    },
                )
            }
        }
    }
}

// Mueve el foco de la fila (limitado al rango) y se asegura de que quede visible.
private fun mover(
    items: List<CompraResumenResponse>,
    scope: CoroutineScope,
    foco: () -> Int,
    set: (Int) -> Unit,
    listState: LazyListState,
    destino: Int,
) {
    // With an empty list foco is left unchanged, normally -1, and nothing scrolls.
    if (items.isEmpty()) return
    set(destino.coerceIn(0, items.lastIndex))
    // foco is read through the getter inside the coroutine, so it sees the clamped value written
    // by set just above rather than the stale destino. E.g. with 3 items and destino 5, it scrolls
    // to row 2.
    scope.launch { listState.mostrarItem(foco()) }
}
