/*
 * Renders a keyboard-navigable table of transfer summaries, plus the shimmer column layout that
 * mirrors it while data loads. The header, every row and the shimmer all take their widths from
 * the same ColumnasTransferencia weights, so their columns line up; compact mode drops the hora,
 * encargado and ítems columns. TransferenciasTabla owns the focused-row index and reads arrow and
 * Enter keys on its own focusable Column. mover clamps that index and scrolls the list to it. Rows
 * never take focus themselves: they only draw the focus border and, when clicked, move the index
 * back to the table.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatHora12h
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns skeleton column weights in the same order and with the same values as the real cells, so
 * the loading placeholder matches the table: 6 columns when compact and 9 otherwise.
 */
fun columnasShimmerTransferencia(compacta: Boolean): List<ColumnaShimmer> {
    val c = ColumnasTransferencia(compacta)
    val pesos = if (compacta)
        listOf(c.fecha, c.codigo, c.origen, c.destino, c.valor, c.estado)
    else
        listOf(c.fecha, c.hora, c.codigo, c.origen, c.destino, c.encargado,
            c.items, c.valor, c.estado)
    // Each weight is wrapped as a Peso, so the shimmer divides width proportionally, as
    // Modifier.weight does in the real rows.
    return pesos.map { ColumnaShimmer.Peso(it) }
}

/* ---------- Tabla ---------- */

@Composable
private fun TransferenciaTableHeader(col: ColumnasTransferencia) {
    val estilo = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val color = AppTheme.colorScheme.onSurfaceVariant
    // Uses the same horizontal padding (spaceLarge) as each row, so header labels start where the
    // row cells do.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Reserves the avatar's width plus the spacer that follows it in each row, so FECHA sits
        // above the date cell rather than above the icon.
        Spacer(Modifier.width(col.avatar + Dimens.spaceMedium))
        AppText("FECHA", modifier = Modifier.weight(col.fecha), color = color, maxLines = 1, style = estilo)
        if (!col.compacta) AppText("HORA", modifier = Modifier.weight(col.hora), color = color, maxLines = 1, style = estilo)
        AppText("CÓDIGO", modifier = Modifier.weight(col.codigo), color = color, maxLines = 1, style = estilo)
        AppText("ORIGEN", modifier = Modifier.weight(col.origen), color = color, maxLines = 1, style = estilo)
        AppText("DESTINO", modifier = Modifier.weight(col.destino), color = color, maxLines = 1, style = estilo)
        if (!col.compacta) AppText("ENCARGADO", modifier = Modifier.weight(col.encargado), color = color, maxLines = 1, style = estilo)
        // Alignments copy the cells below: the count is centered, while value and status are
        // end-aligned.
        if (!col.compacta) AppText("ÍTEMS", modifier = Modifier.weight(col.items), color = color,
            textAlign = TextAlign.Center, maxLines = 1, style = estilo)
        AppText("VALOR", modifier = Modifier.weight(col.valor), color = color,
            textAlign = TextAlign.End, maxLines = 1, style = estilo)
        AppText("ESTADO", modifier = Modifier.weight(col.estado), color = color,
            textAlign = TextAlign.End, maxLines = 1, style = estilo)
    }
    AppDivider()
}

/**
 * Draws one table row. selected fills the background and switches text and icon colors, while
 * focused only adds a border, so a row can show both at once. The row is displayed at a fixed
 * horizontal position, and onClick is handled entirely by the caller.
 */
@Composable
internal fun TransferenciaRowItem(
    item: TransferenciaResumenResponse,
    col: ColumnasTransferencia,
    selected: Boolean,
    focused: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val interaction = remember { MutableInteractionSource() }
    // Text color follows selection, so text stays readable on primaryContainer.
    val contentColor = if (selected) cs.onPrimaryContainer else cs.onSurface
    // Relleno derecho de separación entre columnas.
    val fin = Modifier.padding(end = Dimens.spaceSmall)

    // canFocus = false keeps focus, and therefore key events, on the table's Column. The clickable
    // has no indication because hover feedback comes from appHover through the shared interaction
    // source.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            // Resaltado por FOCO del teclado (borde; respeta la seleccionada).
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interaction = interaction)
            // La fila no toma el foco: el teclado lo gestiona la tabla.
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Circular avatar sized by col.avatar; the header's Spacer depends on this width.
        Box(
            modifier = Modifier.size(col.avatar).clip(CircleShape)
                .background(if (selected) cs.primary else cs.secondaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                AppIcons.swapHoriz, null, modifier = Modifier.size(16.dp),
                tint = if (selected) cs.onPrimary else cs.onSecondaryContainer,
            )
        }
        Spacer(Modifier.width(Dimens.spaceMedium))
        // Every text cell except ítems and the status box adds the fin end padding, so adjacent
        // columns don't touch.
        AppText(fechaSoloDia(item.fechaCreacion), modifier = Modifier.weight(col.fecha).then(fin),
            color = contentColor, overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ty.labelSmall.merge(TNUM))
        // Like encargado and ítems, the time cell is left out in compact mode, matching the
        // header.
        if (!col.compacta) {
            AppText(horaDe(item.fechaCreacion), modifier = Modifier.weight(col.hora).then(fin),
                color = contentColor, overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = ty.labelSmall.merge(TNUM))
        }
        AppText(
            item.codigo, modifier = Modifier.weight(col.codigo).then(fin),
            color = contentColor,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ty.labelSmall,
        )
        // A null warehouse name is shown as "—" instead of an empty cell.
        AppText(
            item.bodegaOrigenNombre ?: "—", modifier = Modifier.weight(col.origen).then(fin),
            color = contentColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ty.labelSmall,
        )
        AppText(
            item.bodegaDestinoNombre ?: "—", modifier = Modifier.weight(col.destino).then(fin),
            color = contentColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ty.labelSmall,
        )
        if (!col.compacta) {
            AppText(item.nombreResponsable(), modifier = Modifier.weight(col.encargado).then(fin),
                color = contentColor, overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = ty.labelSmall)
        }
        if (!col.compacta) {
            // The item count has no end padding because it is centered.
            AppText(item.totalItems.toString(), modifier = Modifier.weight(col.items),
                color = contentColor,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = ty.labelSmall)
        }
        // valorTotal is formatted with the currency symbol and tabular digits, so amounts line up
        // vertically.
        AppText(formatCurrencyWithSymbol(item.valorTotal), modifier = Modifier.weight(col.valor).then(fin),
            color = contentColor,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
            maxLines = 1,
            style = ty.labelSmall.merge(TNUM))
        // The box takes the status column's weight and pins the pill to its right edge.
        Box(Modifier.weight(col.estado), contentAlignment = Alignment.CenterEnd) {
            TransferenciaEstadoPill(item.estado)
        }
    }
    AppDivider()
}

/**
 * Gives "N/D" when the timestamp is null or blank, or when formatHora12h returns blank; otherwise
 * it gives the formatted hour.
 */
private fun horaDe(iso: String?): String =
    iso?.takeIf { it.isNotBlank() }?.let { formatHora12h(it) }?.takeIf { it.isNotBlank() } ?: "N/D"

/** Píldora de estado de una transferencia. */
@Composable
fun TransferenciaEstadoPill(estado: String) {
    val cs = AppTheme.colorScheme
    // Any status that esTransferenciaActiva does not accept is shown as "Anulada", not only an
    // explicit cancelled value.
    if (esTransferenciaActiva(estado)) {
        SubtleTag("Activa", cs.successGreen.copy(alpha = 0.12f), cs.successGreen)
    } else {
        SubtleTag("Anulada", cs.error.copy(alpha = 0.12f), cs.error)
    }
}


/** Tabla de transferencias con foco por teclado: flechas mueven el foco, Enter abre la enfocada. */
@Composable
fun TransferenciasTabla(
    items: List<TransferenciaResumenResponse>,
    selectedId: Long?,
    compacta: Boolean,
    onItemClick: (TransferenciaResumenResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Column weights are rebuilt only when compacta changes.
    val col = remember(compacta) { ColumnasTransferencia(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // -1 means no row has keyboard focus. Because the index is keyed on items, a new list resets
    // it to -1, so a stale index never points into different data.
    val foco = remember(items) { mutableStateOf(-1) }
    // Scroll to item 0 when the list changes, so new results start at the top.
    LaunchedEffect(items) { if (items.isNotEmpty()) listState.scrollToItem(0) }
    val focoTabla = remember { FocusRequester() }
    // Foco inicial de la tabla para que Enter/flechas funcionen desde el primer
    // instante.
    LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }
    // Keys are read in the preview pass, before children see them, and only on KeyDown, so a
    // single press moves focus only once. focusRequester is placed before focusable so the
    // requester attaches to this Column's focus target.
    Column(
        modifier
            .onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (e.key) {
                    // Down from -1 gives 0, so the first press focuses the first row. With 5 items
                    // and focus on 4, Down asks for 5 and mover clamps it back to 4.
                    Key.DirectionDown -> { mover(items, scope, foco, listState, foco.value + 1); true }
                    // Up from -1 also lands on 0, and Up from 0 asks for -1, which is clamped to
                    // 0. Arrow keys are always consumed, even when the list is empty.
                    Key.DirectionUp -> { mover(items, scope, foco, listState, if (foco.value < 0) 0 else foco.value - 1); true }
                    // With no focused row, getOrNull returns null and the handler returns false,
                    // so Enter passes on to other handlers.
                    Key.Enter, Key.NumPadEnter ->
                        items.getOrNull(foco.value)?.let { onItemClick(it); true } ?: false
                    else -> false
                }
            }
            .focusRequester(focoTabla)
            .focusable()
    ) {
        TransferenciaTableHeader(col)
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            // Rows are keyed by id, so item state follows a transfer when the list reorders. Each
            // id must appear only once in items, because lazy list keys must be unique.
            itemsIndexed(items, key = { _, it -> it.id }) { idx, item ->
                TransferenciaRowItem(item, col, selectedId == item.id, foco.value == idx) {
                    // A click moves keyboard focus to that row and takes focus back for the table,
                    // so the arrow keys continue from the clicked row before the caller is
                    // notified.
                    foco.value = idx
                    runCatching { focoTabla.requestFocus() }
                    onItemClick(item)
                }
            }
        }
    }
}

// ---------- Preview: tabla de transferencias con datos locales ----------

fun transferenciasEjemplo(): List<TransferenciaResumenResponse> = listOf(
    TransferenciaResumenResponse(
        id = 1L, codigo = "TRF-20261105-000012", fechaCreacion = "2026-11-05T10:30:00",
        creadoPor = 7L, responsableNombres = "María", responsableApellidos = "López",
        bodegaOrigenId = 1L, bodegaOrigenNombre = "Almacén central",
        bodegaDestinoId = 2L, bodegaDestinoNombre = "Tienda principal",
        motivoTraslado = "Reabastecimiento de sala", estado = "ACTIVA",
        valorTotal = Decimal("1250.50"), totalItems = 4, totalUnidades = Decimal("96"),
    ),
    TransferenciaResumenResponse(
        id = 2L, codigo = "TRF-20261104-000011", fechaCreacion = "2026-11-04T16:05:00",
        creadoPor = 9L, responsableNombres = null, responsableApellidos = null,
        bodegaOrigenId = 2L, bodegaOrigenNombre = "Tienda principal",
        bodegaDestinoId = 3L, bodegaDestinoNombre = "Bodega trasera",
        motivoTraslado = null, estado = "ANULADA",
        valorTotal = Decimal("310.00"), totalItems = 1, totalUnidades = Decimal("24"),
    ),
)

/**
 * Wide light preview that shows all nine columns, using one active sample and one cancelled sample
 * with no responsible person.
 */
@Preview(name = "Tabla de transferencias", widthDp = 1000, heightDp = 260)
@Composable
private fun TransferenciasTablaPreview() {
    TiendaAppSaaSTheme {
        TransferenciasTabla(
            items = transferenciasEjemplo(),
            selectedId = null,
            compacta = false,
            onItemClick = {},
        )
    }
}

/**
 * Narrow dark preview in compact mode, checking the six-column layout and the dark status colors.
 */
@Preview(name = "Tabla de transferencias compacta oscura", widthDp = 560, heightDp = 260)
@Composable
private fun TransferenciasTablaCompactaOscuraPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        TransferenciasTabla(
            items = transferenciasEjemplo(),
            selectedId = null,
            compacta = true,
            onItemClick = {},
        )
    }
}

/**
 * Moves keyboard focus to destino, clamped to 0..lastIndex, then scrolls so that row is visible.
 * With 2 items and destino 5, focus becomes 1. An empty list returns early, leaving foco
 * unchanged.
 */
private fun mover(
    items: List<TransferenciaResumenResponse>, scope: CoroutineScope,
    foco: MutableState<Int>, listState: LazyListState, destino: Int
) {
    if (items.isEmpty()) return
    foco.value = destino.coerceIn(0, items.lastIndex)
    // Scrolling is a suspending call, so it runs in the table's coroutine scope. It reads
    // foco.value, the clamped index, instead of the raw destino.
    scope.launch { listState.mostrarItem(foco.value) }
}
