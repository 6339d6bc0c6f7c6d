/*
 * Renders a keyboard-navigable Compose table of expense summaries. GastosTabla owns the scroll
 * state, a highlighted-row index and a FocusRequester, and draws a fixed header plus one
 * GastoRowItem per expense in a LazyColumn. Column weights come from ColumnasGasto built for the
 * compact flag, and the header, the rows and the shimmer placeholder all drop the account column
 * under the same flag so their widths line up. Arrow keys move the highlighted index, while Enter
 * or a click passes the expense to onItemClick; which row looks selected is decided only by the
 * caller's selectedId.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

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
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

import kotlinx.coroutines.launch

/** Contenido shimmer coherente con las columnas de la tabla según el breakpoint. */
fun columnasShimmerGasto(compacta: Boolean): List<ColumnaShimmer> =
    with(ColumnasGasto(compacta)) {
        // This order must match the header and row order below, five columns when compact and six
        // otherwise, so the placeholder lines up with the real table.
        if (compacta) listOf(codigo, descripcion, monto, fecha, estado)
        else listOf(codigo, descripcion, cuenta, monto, fecha, estado)
    }.map { ColumnaShimmer.Peso(it) }

@Composable
private fun GastoTableHeader(col: ColumnasGasto) {
    val estilo = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val color = AppTheme.colorScheme.onSurfaceVariant
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppText("CÓDIGO", Modifier.weight(col.codigo), color, maxLines = 1, textStyle = estilo)
        AppText("DESCRIPCIÓN", Modifier.weight(col.descripcion), color, maxLines = 1, textStyle = estilo)
        // The row checks the same flag before drawing its account cell, so the header and each row
        // keep the same set of weighted children.
        if (!col.compacta) {
            AppText("CUENTA", Modifier.weight(col.cuenta), color, maxLines = 1, textStyle = estilo)
        }
        AppText("MONTO", Modifier.weight(col.monto), color, textAlign = TextAlign.End, textStyle = estilo)
        AppText("FECHA", Modifier.weight(col.fecha), color, textAlign = TextAlign.Center, textStyle = estilo)
        AppText("ESTADO", Modifier.weight(col.estado), color, textAlign = TextAlign.Center, textStyle = estilo)
    }
    AppDivider()
}

/**
 * Draws one row followed by a divider. The selected and focused states are independent, so a row
 * can show both the selected background and the focus border.
 */
@Composable
internal fun GastoRowItem(
    item: GastoResumenResponse,
    col: ColumnasGasto,
    selected: Boolean,
    focused: Boolean,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The same source is passed to appHover and to clickable so the hover effect sees the row's
    // own interactions; with indication null, appHover draws the only pointer feedback.
    val interactionSource = remember { MutableInteractionSource() }

    val textColor = if (selected) cs.onPrimaryContainer else cs.onSurface
    val subColor = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant
    val rowModifier = Modifier
        .fillMaxWidth()
        .background(if (selected) cs.primaryContainer else Color.Transparent)
        .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
        .appHover(interactionSource = interactionSource)
        .focusProperties { canFocus = false }
        .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)

    Row(
        modifier = rowModifier
            .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        AppText(
            text = item.codigo,
            color = textColor,
            fontWeight = FontWeight.Bold,
            textStyle = ty.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(col.codigo).padding(end = Dimens.spaceSmall)
        )

        Row(
            modifier = Modifier.weight(col.descripcion).padding(end = Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The icon appears only for types flagged esEspecie, and its tint switches so it stays
            // readable on the selected background.
            if (item.tipo.esEspecie) {
                AppIcon(
                    AppIcons.inventory2,
                    "Consumo interno",
                    modifier = Modifier.size(15.dp),
                    tint = if (selected) cs.onPrimaryContainer else cs.tertiary,
                )
            }
            AppText(
                item.descripcion,
                color = textColor,
                textStyle = ty.labelSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        if (!col.compacta) {
            AppText(
                item.cuentaContableNombre,
                Modifier.weight(col.cuenta).padding(end = Dimens.spaceSmall),
                subColor,
                textStyle = ty.labelSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // The amount is right-aligned and merged with TNUM, matching the right-aligned MONTO
        // header above it.
        AppText(
            text = formatCurrencyWithSymbol(item.montoTotal),
            modifier = Modifier.weight(col.monto),
            color = textColor,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
            textStyle = (ty.labelSmall).merge(TNUM),
            maxLines = 1
        )

        AppText(
            text = fechaSoloDia(item.fechaGasto),
            modifier = Modifier.weight(col.fecha),
            color = subColor,
            textAlign = TextAlign.Center,
            textStyle = (ty.labelSmall).merge(TNUM),
            maxLines = 1
        )

        Box(
            modifier = Modifier.weight(col.estado),
            contentAlignment = Alignment.Center
        ) {
            GastoEstadoPill(item.estado)
        }
    }

    AppDivider()
}

/**
 * Parses the raw status string with EstadoGasto.from. Each state is drawn as a tag with its color
 * at 12% alpha as the fill and at full strength for the text: green for REGISTRADO and the error
 * color for ANULADO.
 */
@Composable
fun GastoEstadoPill(estado: String) {
    val cs = AppTheme.colorScheme
    when (EstadoGasto.from(estado)) {
        EstadoGasto.REGISTRADO -> SubtleTag(
            EstadoGasto.REGISTRADO.label,
            cs.successGreen.copy(alpha = 0.12f),
            cs.successGreen
        )
        EstadoGasto.ANULADO    -> SubtleTag(
            EstadoGasto.ANULADO.label,
            cs.error.copy(alpha = 0.12f),
            cs.error
        )
    }
}

@Composable
fun GastosTabla(
    items: List<GastoResumenResponse>,
    selectedId: Long?,
    compacta: Boolean,
    onItemClick: (GastoResumenResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    // Weights are rebuilt only when the compact flag changes, not on every recomposition.
    val col = remember(compacta) { ColumnasGasto(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // An index of -1 means no highlighted row. Because remember is keyed on items, a new list
    // resets the highlight to -1 instead of pointing at a row that may no longer be the same
    // expense.
    var foco by remember(items) { mutableStateOf(-1) }
    // Each new list scrolls back to the top; an empty list is skipped because there is no item 0.
    LaunchedEffect(items) { if (items.isNotEmpty()) listState.scrollToItem(0) }
    val focoTabla = remember { FocusRequester() }
    // Focus is requested once so the arrow keys work without a prior click; runCatching absorbs
    // the exception requestFocus throws if the requester is not yet attached.
    LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    // Clamps the target into the list and scrolls it into view. With 5 items and foco 4, Down asks
    // for 5 and is clamped to 4, so the highlight stays on the last row. On an empty list nothing
    // changes and foco stays -1.
    fun mover(destino: Int) {
        if (items.isEmpty()) return
        foco = destino.coerceIn(0, items.lastIndex)
        scope.launch { listState.mostrarItem(foco) }
    }
    Column(
        modifier
            // Flechas mueven el foco de fila; Enter abre el gasto enfocado.
            .onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Only KeyDown events are handled, so a single press moves one row. Handled keys
                // return true, so the preview pass stops them before they reach children.
                when (e.key) {
                    Key.DirectionDown -> { mover(foco + 1); true }
                    // With nothing highlighted (-1), Up lands on the first row, just as Down does.
                    Key.DirectionUp   -> { mover(if (foco < 0) 0 else foco - 1); true }
                    // When foco is -1 the lookup is null, so Enter is not consumed and continues
                    // through normal dispatch.
                    Key.Enter, Key.NumPadEnter -> items.getOrNull(foco)
                        ?.let { onItemClick(it); true } ?: false
                    else -> false
                }
            }
            .focusRequester(focoTabla)
            .focusable(),
    ) {
        // The header sits outside the LazyColumn, so it stays fixed while the rows scroll.
        GastoTableHeader(col)

        LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by id, which keeps their identity across list changes; ids must be
            // unique or LazyColumn throws. The position index is what gets compared with foco.
            itemsIndexed(items, key = { _, it -> it.id }) { indice, gasto ->
                GastoRowItem(
                    item = gasto,
                    col = col,
                    selected = gasto.id == selectedId,
                    focused = indice == foco,
                    onClick = {
                        runCatching { focoTabla.requestFocus() }
                        onItemClick(gasto)
                    }
                )
            }
        }
    }
}
