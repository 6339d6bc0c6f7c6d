/*
 * Renders a desktop loan table: a header row and a lazy list of loan summary rows that share one
 * set of column weights. Compact mode keeps only the number, counterparty, balance and status
 * columns. The main composable keeps a keyboard cursor index and requests focus on first
 * composition. It intercepts arrow and Enter presses before its children see them, then moves the
 * cursor and scrolls to it or hands the row to the click callback. The shimmer column builder
 * reuses the same weights, so a loading placeholder lines up with the real columns.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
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
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.EstadoPagoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

import kotlinx.coroutines.launch

/** Pesos de columna según el modo. */
private class ColumnasPrestamo(val compacta: Boolean) {
    /**
     * Each value is a relative Row weight. Columns set to 0f in compact mode are never emitted,
     * because the header and rows skip them, and Modifier.weight rejects non-positive weights. The
     * wide weights add up to 1.00 (0.17+0.20+0.09+0.10+0.10+0.12+0.11+0.11). The compact ones add
     * up to 1.28, which still works because weights are proportional.
     */
    val numero = if (compacta) 0.28f else 0.17f
    val contraparte = if (compacta) 0.40f else 0.20f
    val direccion = if (compacta) 0f else 0.09f
    val monto = if (compacta) 0f else 0.10f
    val pagado = if (compacta) 0f else 0.10f
    val saldo = if (compacta) 0.32f else 0.12f
    val estado = if (compacta) 0.28f else 0.11f
    val limite = if (compacta) 0f else 0.11f
}

/**
 * Lists the weights in the same order the header and rows emit their columns, so each shimmer
 * block sits under its real column: four weights when compacta is true, eight otherwise.
 */
fun columnasShimmerPrestamo(compacta: Boolean): List<ColumnaShimmer> {
    val c = ColumnasPrestamo(compacta)
    val pesos = if (compacta) {
        listOf(c.numero, c.contraparte, c.saldo, c.estado)
    } else {
        listOf(c.numero, c.contraparte, c.direccion, c.monto, c.pagado, c.saldo, c.estado, c.limite)
    }
    return pesos.map { ColumnaShimmer.Peso(it) }
}

/**
 * Uses the same compact-mode branches and weights as PrestamoRowItem, so each title sits over its
 * cell; amounts are end-aligned and pills and dates are centered, as in the rows.
 */
@Composable
private fun PrestamoTableHeader(col: ColumnasPrestamo) {
    val cs = AppTheme.colorScheme
    val t = AppTheme.typography
    val style = t.labelSmall.copy(fontWeight = FontWeight.Bold)
    val color = cs.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(cs.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText("N° PRÉSTAMO", Modifier.weight(col.numero), color = color, style = style, maxLines = 1)
        AppText("CONTRAPARTE", Modifier.weight(col.contraparte), color = color, style = style, maxLines = 1)
        if (!col.compacta) {
            AppText("DIRECCIÓN", Modifier.weight(col.direccion), color = color,
                style = style, align = TextAlign.Center, maxLines = 1)
            AppText("MONTO", Modifier.weight(col.monto), color = color,
                style = style, align = TextAlign.End, maxLines = 1)
            AppText("PAGADO", Modifier.weight(col.pagado), color = color,
                style = style, align = TextAlign.End, maxLines = 1)
        }
        AppText("SALDO", Modifier.weight(col.saldo), color = color,
            style = style, align = TextAlign.End, maxLines = 1)
        AppText("ESTADO", Modifier.weight(col.estado), color = color,
            style = style, align = TextAlign.Center, maxLines = 1)
        if (!col.compacta) {
            AppText("LÍMITE", Modifier.weight(col.limite), color = color,
                style = style, align = TextAlign.Center, maxLines = 1)
        }
    }
    // The divider is drawn outside the Row, below it, separating the titles from the list.
    AppDivider()
}

/**
 * The selected flag drives the background and text colors, while focused only adds the border. One
 * interaction source feeds both appHover and clickable, so hover and click share state.
 */
@Composable
private fun PrestamoRowItem(
    item: PrestamoResumenResponse,
    col: ColumnasPrestamo,
    selected: Boolean,
    focused: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val t = AppTheme.typography
    val interaction = remember { MutableInteractionSource() }
    // Type and payment state arrive as raw values and are mapped through the enums' from
    // functions; esCobrar is true only for TipoPrestamo.COBRAR.
    val esCobrar = TipoPrestamo.from(item.tipo) == TipoPrestamo.COBRAR
    val estado = EstadoPagoPrestamo.from(item.estadoPago)

    val textColor = if (selected) cs.onPrimaryContainer else cs.onSurface
    val subColor = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant

    // Saldo: verde si me deben (es mío por cobrar); rojo si yo debo; neutro si pagado.
    val saldoColor = when {
        // Order matters: selection overrides every other color, and a paid loan uses primary
        // whatever its direction. For example, a paid COBRAR loan shows primary, not green.
        selected -> cs.onPrimaryContainer
        estado == EstadoPagoPrestamo.PAGADO -> cs.primary
        esCobrar -> cs.successGreen
        else -> cs.error
    }

    // Rows are made non-focusable, so keyboard focus stays on the table Column and its key
    // handler. Pointer clicks still reach clickable. Because indication is null, the visual
    // feedback comes from appHover and the selection background.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                when {
                    selected -> cs.primaryContainer
                    else -> Color.Transparent
                },
            )
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = interaction)
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // N° préstamo + fecha
        Column(Modifier.weight(col.numero).padding(end = Dimens.spaceSmall)) {
            AppText(
                item.numeroPrestamo,
                style = t.labelSmall,
                color = textColor,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            AppText(
                fechaSoloDia(item.fechaPrestamo),
                style = t.labelSmall.merge(TNUM),
                color = subColor,
                maxLines = 1,
            )
        }
        // Contraparte + tipo
        Column(Modifier.weight(col.contraparte).padding(end = Dimens.spaceSmall)) {
            AppText(
                item.contraparteNombre,
                style = t.bodySmall,
                color = textColor,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            AppText(ContraparteTipo.from(item.contraparteTipo).label,
                style = t.labelSmall, color = subColor, maxLines = 1)
        }
        // Direction, amount and paid columns exist only in wide mode, mirroring the header's
        // branch so columns stay aligned.
        if (!col.compacta) {
            Box(
                Modifier.weight(col.direccion),
                contentAlignment = Alignment.Center,
            ) { DireccionPill(esCobrar = esCobrar, selected = selected) }
            AppText(
                item.monto.formatCurrencyWithSymbol(),
                Modifier.weight(col.monto),
                style = t.labelSmall.merge(TNUM),
                color = textColor,
                align = TextAlign.End,
                maxLines = 1,
            )
            AppText(
                item.totalPagado.formatCurrencyWithSymbol(),
                Modifier.weight(col.pagado),
                style = t.labelSmall.merge(TNUM),
                color = textColor,
                align = TextAlign.End,
                maxLines = 1,
            )
        }
        // The balance column is shown in both modes, in bold, and is the only cell colored by
        // saldoColor.
        AppText(
            item.saldoPendiente.formatCurrencyWithSymbol(),
            Modifier.weight(col.saldo),
            style = t.labelSmall.merge(TNUM),
            color = saldoColor,
            align = TextAlign.End,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        Box(
            Modifier.weight(col.estado),
            contentAlignment = Alignment.Center,
        ) { PrestamoEstadoPill(estado) }
        if (!col.compacta) {
            // A missing due date prints an em dash instead of a formatted day.
            AppText(
                item.fechaLimite?.let { fechaSoloDia(it) } ?: "—",
                Modifier.weight(col.limite),
                style = t.labelSmall.merge(TNUM),
                color = subColor,
                align = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
    AppDivider()
}

/**
 * Labels the loan direction as "Me deben" for COBRAR and "Yo debo" otherwise. The tag background
 * is the text color at 12% alpha. Selection switches the color to onPrimaryContainer so the tag
 * stays readable on the selected background.
 */
@Composable
private fun DireccionPill(esCobrar: Boolean, selected: Boolean) {
    val cs = AppTheme.colorScheme
    val color = when {
        selected -> cs.onPrimaryContainer
        esCobrar -> cs.successGreen
        else -> cs.error
    }
    SubtleTag(
        text = if (esCobrar) "Me deben" else "Yo debo",
        bg = color.copy(alpha = 0.12f),
        fg = color,
    )
}

/**
 * The when is used as a value with no else branch, so it must cover every EstadoPagoPrestamo
 * value; a new state needs its own container/on-color pair here.
 */
@Composable
fun PrestamoEstadoPill(estado: EstadoPagoPrestamo) {
    val cs = AppTheme.colorScheme
    val (bg, fg) = when (estado) {
        EstadoPagoPrestamo.PAGADO -> cs.secondaryContainer to cs.onSecondaryContainer
        EstadoPagoPrestamo.PARCIAL -> cs.tertiaryContainer to cs.onTertiaryContainer
        EstadoPagoPrestamo.PENDIENTE -> cs.errorContainer to cs.onErrorContainer
        EstadoPagoPrestamo.INCOBRABLE -> cs.surfaceVariant to cs.onSurfaceVariant
    }
    SubtleTag(text = estado.label, bg = bg, fg = fg)
}

/** Tabla desktop con navegación por teclado ↑/↓/Enter. */
@Composable
fun PrestamosTabla(
    items: List<PrestamoResumenResponse>,
    selectedId: Long?,
    compacta: Boolean,
    onItemClick: (PrestamoResumenResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The weights are rebuilt only when compacta changes.
    val col = remember(compacta) { ColumnasPrestamo(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // foco is the keyboard cursor index, where -1 means no row. It is keyed on items, so any new
    // list instance resets the cursor to -1.
    var foco by remember(items) { mutableStateOf(-1) }
    // A new non-empty list jumps back to the top; an empty list skips the scroll.
    LaunchedEffect(items) { if (items.isNotEmpty()) listState.scrollToItem(0) }

    // La tabla no tiene foco propio; sin enfocarla no le llegan los eventos de teclado.
    val focoTabla = remember { FocusRequester() }
    // Runs once on first composition. runCatching absorbs any exception from requestFocus, so a
    // failed request leaves the table unfocused instead of crashing.
    LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    // Clamps the target into the list bounds, so Down on the last row stays there, then launches
    // mostrarItem with the new index on the composition's coroutine scope.
    fun mover(destino: Int) {
        // With no items there is no valid index, and coerceIn(0, -1) would throw because its
        // minimum exceeds its maximum.
        if (items.isEmpty()) return
        foco = destino.coerceIn(0, items.lastIndex)
        scope.launch { listState.mostrarItem(foco) }
    }

    // Handles only KeyDown, so each press moves the cursor once. Returning true consumes the
    // event; returning false lets it continue to other handlers.
    val onKey = { event: KeyEvent ->
        if (event.type != KeyEventType.KeyDown) {
            false
        } else {
            when (event.key) {
                Key.DirectionDown -> { mover(foco + 1); true }
                // Up with no cursor (-1) goes to row 0 instead of computing -2; from row 0 it
                // clamps to 0.
                Key.DirectionUp -> { mover(if (foco < 0) 0 else foco - 1); true }
                // Enter reports the cursor row. With foco at -1, or out of range, getOrNull yields
                // null and the event is left unconsumed.
                Key.Enter, Key.NumPadEnter ->
                    items.getOrNull(foco)?.let { onItemClick(it); true } ?: false
                else -> false
            }
        }
    }

    // onPreviewKeyEvent comes before focusable in the chain, so it wraps the focus target and
    // receives key events while this Column holds focus.
    Column(
        modifier = modifier
            .onPreviewKeyEvent(onKey)
            .focusRequester(focoTabla)
            .focusable(),
    ) {
        PrestamoTableHeader(col)
        LazyColumn(Modifier.fillMaxSize(), state = listState) {
            // Rows are keyed by loan id, so per-row remembered state follows the loan when the
            // list changes; ids must be unique within items.
            itemsIndexed(items, key = { _, p -> p.id }) { index, item ->
                val isSel = item.id == selectedId
                val isFoco = index == foco
                // Highlighting covers both the selectedId row and the cursor row, so two rows can
                // look selected at once, while only the cursor row gets the border. A click moves
                // the cursor to that row and refocuses the table, so arrow keys continue from it,
                // then reports the item.
                PrestamoRowItem(
                    item = item,
                    col = col,
                    selected = isSel || isFoco,
                    focused = isFoco,
                    onClick = {
                        foco = index
                        focoTabla.requestFocus()
                        onItemClick(item)
                    },
                )
            }
        }
    }
}
